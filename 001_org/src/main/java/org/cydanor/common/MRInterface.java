package org.cydanor.common;

import java.util.HashMap;

/**
 * A job that the job scheduler loads by class and runs with the job's parameters.
 */
public interface MRInterface {

	void runMR(HashMap<String, String> queryParams) throws Exception;
}
