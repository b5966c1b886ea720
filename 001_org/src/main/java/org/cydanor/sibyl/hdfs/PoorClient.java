/*
 * Runs Hadoop command-line tools in-process: dfsOperation passes its arguments to FsShell and
 * dodistcp passes them to DistCp, each through ToolRunner, and both return the tool's exit code.
 */
package org.cydanor.sibyl.hdfs;

import org.apache.hadoop.fs.FsShell;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.tools.DistCp;
import org.apache.hadoop.util.ToolRunner;

/**
 * Provide some client side wrappers
 */
public class PoorClient {
  public static int dfsOperation(String[] args) throws Exception {
    FsShell shell = new FsShell();
    try {
      return ToolRunner.run(shell, args);
    } finally {
      // Closing in finally means the shell is closed even when run throws.
      shell.close();
    }
  }

  public static int dodistcp(String[] args) throws Exception {
    JobConf job = new JobConf(DistCp.class);
    return ToolRunner.run(new DistCp(job), args);
  }

}
