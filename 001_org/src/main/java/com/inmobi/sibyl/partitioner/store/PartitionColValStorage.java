/*
 * Pig store function that splits its output into one directory per value of a chosen tuple field.
 * Pig calls setStoreLocation to set the output path and codec, getOutputFormat, then
 * prepareToWrite, and then putNext once per tuple. The record writer joins each tuple's fields
 * with a delimiter byte and routes the line to a file named after the field's string value. It
 * opens that file the first time the value appears and closes all of them at task end.
 */
package com.inmobi.sibyl.partitioner.store;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.compress.BZip2Codec;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.GzipCodec;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.OutputFormat;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.TaskID;
import org.apache.hadoop.mapreduce.lib.output.FileOutputCommitter;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.ReflectionUtils;
import org.apache.pig.StoreFunc;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.util.StorageUtil;

public class PartitionColValStorage extends StoreFunc {
	private Path outputPath;
	/**
	 * Zero-based index of the field that picks the directory; a non-numeric string makes the
	 * constructor throw NumberFormatException.
	 */
	private int splitFieldIndex = -1;
	private String fieldDel;
	private Compression comp;
	private RecordWriter<String, Tuple> writer;

	enum Compression {
		none, bz2, bz, gz
	};

	public PartitionColValStorage(String outputPath, String splitFieldIndex) {
		this(outputPath, splitFieldIndex, "none");
	}

	public PartitionColValStorage(String outputPath, String splitFieldIndex,
			String comp) {
		// The default delimiter is the two-character text backslash-t, which setKeyValueSeparator
		// parses into a tab byte.
		this(outputPath, splitFieldIndex, comp, "\\t");
	}

	public PartitionColValStorage(String outputPath, String splitFieldIndex,
			String comp, String fieldDel) {
		this.outputPath = new Path(outputPath);
		this.splitFieldIndex = Integer.parseInt(splitFieldIndex);
		this.fieldDel = fieldDel;
		try {
			// The name is lower-cased, so GZ works. A null name means no compression, and an
			// unknown name is caught, reported and also treated as none.
			this.comp = (comp == null) ? Compression.none : Compression
					.valueOf(comp.toLowerCase());

		} catch (IllegalArgumentException e) {
			System.err
					.println("Exception when converting compression string: "
							+ comp + " to enum. No compression will be used");
			this.comp = Compression.none;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void putNext(Tuple f) throws IOException {
		// Rejects tuples too short to hold the split field; index 2 needs a size of at least 3.
		if (f.size() <= splitFieldIndex)
			throw new IOException("split field index:" + splitFieldIndex
					+ " >= tuple size:" + f.size());
		Object field = null;
		try {
			field = f.get(splitFieldIndex);
		} catch (ExecException ee) {
			throw new IOException(ee);
		}
		try {
			// String.valueOf turns a null field into the text "null", so such tuples go to a
			// directory of that name.
			writer.write(String.valueOf(field), f);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public OutputFormat getOutputFormat() throws IOException {
		// A new format on each call, carrying fieldDel so the writer joins fields with this
		// store's delimiter.
		PartitionColValStorageOutputFormat f = new PartitionColValStorageOutputFormat();
		f.setKeyValueSeparator(fieldDel);
		return f;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void prepareToWrite(RecordWriter writer) throws IOException {
		this.writer = writer;

	}

	@Override
	public void setStoreLocation(String location, Job job) throws IOException {
		job.getConfiguration().set("mapred.textoutputformat.separator", "");
		FileOutputFormat.setOutputPath(job, new Path(location));
		// bz2 and bz both choose BZip2. With none, no compression setting is touched, so whatever
		// the job already holds stays.
		if (comp == Compression.bz2 || comp == Compression.bz) {
			FileOutputFormat.setCompressOutput(job, true);
			FileOutputFormat.setOutputCompressorClass(job, BZip2Codec.class);
		} else if (comp == Compression.gz) {
			FileOutputFormat.setCompressOutput(job, true);
			FileOutputFormat.setOutputCompressorClass(job, GzipCodec.class);
		}
	}

	public static class PartitionColValStorageOutputFormat extends
			TextOutputFormat<String, Tuple> {

		protected static class MyLineRecordWriter extends
				TextOutputFormat.LineRecordWriter<WritableComparable, Text> {

			public MyLineRecordWriter(DataOutputStream out,
					String keyValueSeparator) {
				super(out, keyValueSeparator);
			}

		}

		/**
		 * Handed to each line writer. Keys are always null, so this text is never written;
		 * fieldDel is the byte placed between fields.
		 */
		private String keyValueSeparator = "\\t";
		private byte fieldDel = '\t';

		@Override
		public RecordWriter<String, Tuple> getRecordWriter(
				final TaskAttemptContext ctx) throws IOException,
				InterruptedException {

			return new RecordWriter<String, Tuple>() {
				// one writer per distinct partition column value
				private Map<String, MyLineRecordWriter> storeMap = new HashMap<String, MyLineRecordWriter>();

				private static final int BUFFER_SIZE = 1024;
				// Holds one line at a time and is reset after every write, so lines never carry
				// over into each other.
				private ByteArrayOutputStream mOut = new ByteArrayOutputStream(
						BUFFER_SIZE);

				@Override
				public void close(TaskAttemptContext context)
						throws IOException {

					// Partition files are closed only here, so streams stay open for the whole
					// task.
					for (MyLineRecordWriter out : storeMap.values()) {
						out.close(context);
					}
				}

				@Override
				public void write(String key, Tuple value) throws IOException {

					// Fields are joined with no trailing delimiter; with a tab, (IN, 5, x) becomes
					// IN, tab, 5, tab, x.
					for (int i = 0; i < value.size(); i++) {
						Object field = value.get(i);

						StorageUtil.putField(mOut, field);

						if (i != value.size() - 1) {
							mOut.write(fieldDel);
						}
					}

					MyLineRecordWriter out = getStore(key);
					// With a null key, LineRecordWriter writes only the value and a newline.
					out.write(null, new Text(mOut.toByteArray()));
					mOut.reset();

				}

				private MyLineRecordWriter getStore(String colVal)
						throws IOException {

					// Files are keyed by the exact value string, so the number of open streams
					// grows with the count of distinct values.
					MyLineRecordWriter store = storeMap.get(colVal);
					if (store == null) {
						DataOutputStream os = createOutputStream(colVal);

						store = new MyLineRecordWriter(os, keyValueSeparator);
						storeMap.put(colVal, store);

					}
					return store;
				}

				private DataOutputStream createOutputStream(String colVal)
						throws IOException {

					Configuration conf = ctx.getConfiguration();

					TaskID taskId = ctx.getTaskAttemptID().getTaskID();

					// Relative path value/value-N, where N is the task number in default-locale
					// NumberFormat; value IN in task 3 gives IN/IN-3, and grouping may turn 1234
					// into 1,234.
					Path p = new Path(colVal, colVal + '-'
							+ NumberFormat.getInstance().format(taskId.getId()));

					// Files go under the committer's work path, so they reach the final output
					// only when the task commits.
					FileOutputCommitter committer = (FileOutputCommitter) getOutputCommitter(ctx);
					Path workPath = committer.getWorkPath();
					Path file = new Path(workPath, p);

					// With output compression on, the file takes the codec's extension, e.g. IN-3.gz.
					CompressionCodec codec = null;
					if (getCompressOutput(ctx)) {
						// With compression on but no class set, Gzip is the default.
						codec = ReflectionUtils.newInstance(getOutputCompressorClass(ctx, GzipCodec.class), conf);
						file = file.suffix(codec.getDefaultExtension());
					}

					FileSystem fs = file.getFileSystem(conf);

					// overwrite is false, so an existing file at this path makes create throw.
					FSDataOutputStream fileOut = fs.create(file, false);

					if (codec != null) {
						return new DataOutputStream(codec.createOutputStream(fileOut));
					}
					return fileOut;
				}
			};

		}

		public void setKeyValueSeparator(String sep) {
			keyValueSeparator = sep;
			// Keeps the separator text and its parsed byte in step; both are set only here.
			fieldDel = StorageUtil.parseFieldDel(keyValueSeparator);
		}

	}

}
