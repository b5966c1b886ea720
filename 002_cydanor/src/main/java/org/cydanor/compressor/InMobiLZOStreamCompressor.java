/*
 * Follows the same flow as the gzip tool but uses LzopCodec. It checks that the input exists and
 * the output does not, then copies the input through an LZOP compression stream into the given
 * output path on the default Hadoop FileSystem. The output name is used exactly as given.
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
 * Compresses a single HDFS file into a new LZOP output file.
 */
public class InMobiLZOStreamCompressor {
	public static void main(String[] args) throws Exception {
		if(args.length != 2){
			System.out.println("Incorrect Usage: Correct Format: org.cydanor.compressor.InMobiLZOStreamCompressor <inputfile> <outputfile.lzo>");
		} else{
			// The codec is loaded by name, so the LZO library must be on the classpath, or
			// Class.forName throws ClassNotFoundException before any file is touched.
			Class<?> codecClass = Class.forName("com.hadoop.compression.lzo.LzopCodec");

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
				CompressionCodec codec = (CompressionCodec) ReflectionUtils.newInstance(codecClass, conf);
			    
			        FSDataInputStream in = null;
			    	FSDataOutputStream out = null;
					in = fs.open(inputPath);
					out = fs.create(outputPth);
					
					CompressionOutputStream out_compress = codec.createOutputStream(out);
					IOUtils.copyBytes(in, out_compress, conf);
					// finish writes the closing LZOP data without closing out.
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
