/*
 * Compresses one file on the default Hadoop FileSystem with GzipCodec, taking the input and output
 * paths from the command line. It refuses to run when the input is missing or the output already
 * exists. Otherwise it streams the input through the codec into the named output, adding no suffix
 * of its own.
 */
package org.cydanor.compressor;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionOutputStream;
import org.apache.hadoop.util.ReflectionUtils;

/**
 * Gzips a single HDFS file into a new output file.
 */
public class InMobiGzip {
	public static void main(String[] args) throws Exception {
		if(args.length != 2){
			System.out.println("Incorrect Usage: Correct Format: org.cydanor.compressor.InMobiGzip <inputfile> <outputfile.gz>");
		} else{
			Class<?> codecClass = Class.forName("org.apache.hadoop.io.compress.GzipCodec");

			// Setup configuration parameters
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			Path inputPath = new Path(args[0]);
			Path outputPth = new Path(args[1]);
			if( !fs.exists(inputPath)){
				System.out.println("Error: Input File does not exist");
			} else if (fs.exists(outputPth)){
				System.out.println("Error: Output File Already present");
			} else {
				// ReflectionUtils.newInstance hands conf to the codec when it is Configurable, so
				// codec settings come from the loaded configuration.
				CompressionCodec codec = (CompressionCodec) ReflectionUtils.newInstance(codecClass, conf);
			    
			    	FSDataInputStream in = null;
			    	FSDataOutputStream out = null;
					in = fs.open(inputPath);
					out = fs.create(outputPth);
					
					CompressionOutputStream out_compress = codec.createOutputStream(out);
					IOUtils.copyBytes(in, out_compress, conf);
					// finish completes the gzip stream but leaves out open for the close below.
					out_compress.finish();
			
				if (null != out) {
							out.close();
						}
						if (null != in) {
							in.close();
						}
			
			}
			fs.close();
		}
	}
}
