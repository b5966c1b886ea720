/*
 * Walks an HDFS directory tree and replaces each file whose name does not end in ".gz" with a
 * gzip-compressed copy named by appending ".gz". main builds the default FileSystem from a new
 * Configuration and passes the root path to deepDive. deepDive recurses into subdirectories and
 * calls gzipFile for each plain file, then deletes the original. The FileSystem is closed only
 * after the whole walk.
 */
package org.cydanor.compressor;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionOutputStream;
import org.apache.hadoop.util.ReflectionUtils;

/**
 * Recursively gzips every file below an HDFS directory that is not already
 * a .gz file, deleting the original after compression.
 */
public class InMobiDirGzip {

	private static final String suffix = ".gz";
	
	 /**
	  * Writes the compressed copy next to the source, so /data/a.log becomes /data/a.log.gz. If
	  * the source has vanished, it only prints an error and writes nothing.
	  */
	 private static void gzipFile(FileStatus fileStatus,FileSystem fs,Configuration conf) throws Exception{
		    Class<?> codecClass = Class.forName("org.apache.hadoop.io.compress.GzipCodec");

		    Path inputPath = fileStatus.getPath();
		    if( !fs.exists(inputPath)){
				System.out.println("Error: Input File does not exist");
		    }else{
		    CompressionCodec codec = (CompressionCodec) ReflectionUtils.newInstance(codecClass, conf);
		    FSDataInputStream in = null;
		    FSDataOutputStream out = null;
		    
				in = fs.open(inputPath);
				out = fs.create(new Path(inputPath+suffix));
				
				CompressionOutputStream compressedOutStream = codec.createOutputStream(out);
				IOUtils.copyBytes(in, compressedOutStream, conf);
				// finish writes the remaining deflate data and the gzip trailer without closing
				// out, so out still needs closing below.
				compressedOutStream.finish();
		
			if (null != out) {
						out.close();
					}
					if (null != in) {
						in.close();
					}
		    }
		  }
	 public static void deepDive(FileSystem fs,Configuration conf, Path inputFile) throws Exception{
		 
		 if( !fs.exists(inputFile))
				throw new IOException("Inputpath " + inputFile + " doesn't exist!");

		 for(FileStatus status : fs.listStatus(inputFile)){
			 Path pathi = status.getPath();
			 if(!fs.exists(pathi))continue;
			 if(status.isDir()){
			 // The child path is rebuilt from the parent and the entry name, so /data plus a gives
			 // /data/a.
			 deepDive(fs, conf, new Path(inputFile+"/"+pathi.getName()));
		 }
			 else{
				 if( !pathi.getName().endsWith(suffix)){
					 FileStatus fSt = fs.getFileStatus(pathi);
					 gzipFile(fSt,fs,conf);
					 // Deletion happens only after gzipFile returns, so an exception during
					 // compression leaves the original in place.
					 fs.delete(pathi);
					 
				 }
			 }
		 }
	 }

	public static void main(String[] args) throws Exception {
		 if(args.length != 1){
				System.out.println("Incorrect Usage: Correct Format: org.cydanor.compressor.InMobiGDirzip <inputDirfile> ");
		 } else{
			// Setup configuration parameters
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			deepDive(fs, conf, new Path(args[0]));
			fs.close();

			
		 }
	 }
	}
