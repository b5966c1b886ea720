/*
 * Implements MRInterface.runMR by printing each query parameter as one "key=... ##val=..." line on
 * standard output, in HashMap iteration order.
 */
package com.inmobi.test;

import java.util.HashMap;

import org.cydanor.common.MRInterface;

public class TestMR implements MRInterface {

    @Override
    public void runMR(HashMap<String, String> queryParams) throws Exception {
        for (String key : queryParams.keySet()) {
            System.out.println("key=" + key + " ##val=" + queryParams.get
                    (key));
        }
    }
}
