/*
 * Stores a table of fixed-width float rows in one flat array, where component j of row i sits at
 * slot i*dimension+j. Single-component writes and increments replace NaN and infinite results with
 * 0. add and delete rebuild the array in memory or through a temporary file of serialized Float
 * objects, then assert that size times dimension equals the array length. save writes one
 * tab-separated line per row, and load reads such text back in two passes: first it collects the
 * lines and counts them, then it parses each one.
 */
package org.syritro.defaultbundle;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class IndexedMultiFloatArray implements IndexedArray<float[]> {
	
	protected float[] array;
	protected int size;
	protected byte dimension;
	/**
	 * Fills rows appended by add, one entry per component; it needs at least dimension entries.
	 */
	protected float[] defaultValue = new float[]{0f,0f,0f,0f};
	
	public float[] getDefaultValue() {
		return defaultValue;
	}
	
	/**
	 * Returns the backing array itself, so writes through it change the table directly and skip
	 * the NaN check.
	 */
	public float[] getArray() {
		return array;
	}
	
	@Override
	public void setDefaultValue(float[] defaultValue) {
		this.defaultValue = defaultValue;
	}
	public IndexedMultiFloatArray(byte dimension){
		size = 0;
		this.dimension  = dimension;
		array = new float[0];
	}
	public IndexedMultiFloatArray(int size,byte dimension){
		this.size = size;
		this.dimension = dimension;
		array = new float[size*dimension];
	}
	@Override
	public int size() {
		return size;
	}
	/**
	 * The parameter named dimension is the component index, while this.dimension is the stride
	 * between rows.
	 */
	public float get(int index,byte dimension) {
		assert index<size;
		assert index>=0;
		return array[index*this.dimension+dimension];
	}
	public void setDimension(byte dimension){
		this.dimension = dimension;
	}
	@Override
	public void setSize(int size) {
		this.size = size;
		// Discards existing data; the new rows are zero, not defaultValue.
		array = new float[size*dimension];
	}
	@Override
	public float[] get(int index) {
		// Returns a copy of row index, so changing the result leaves the table unchanged.
		float[] output = new float[dimension];
		for(int i=0;i<output.length;i++){
			output[i] = array[index*dimension+i];
		}
		return output;
	}
	@Override
	public void set(int index,float[] value) {
		assert index<size;
		assert index>=0 : index;
		assert value.length == dimension;
		for(int i=0;i<value.length;i++){
			array[index*dimension+i] = value[i];
		}
	}
	public void set(int index,byte dimension,float value) {
		assert index<size;
		assert index>=0;
		// A value such as 1f/0f or 0f/0f is stored as 0 instead.
		if(Float.isNaN(value)||Float.isInfinite(value))
			array[index*this.dimension+dimension] = 0f;
		else
		array[index*this.dimension+dimension] = value;
	}
	
	public void increment(int index,byte dimension,float value) {
		assert index<size;
		assert index>=0;
		int arrayIndex = index*this.dimension+dimension; 
		array[arrayIndex] +=value;
		// The check runs after the addition, so a sum that overflows, such as 3e38f plus 3e38f
		// becoming Infinity, is stored as 0.
		if(Float.isNaN(array[arrayIndex])||Float.isInfinite(array[arrayIndex]))
			array[arrayIndex] = 0f;
	}
	@Override
	public void add(int size,boolean minimizeMemoryUsage) {
		if(!minimizeMemoryUsage) {
			float[] newArray = new float[array.length+size*dimension];
			System.arraycopy(array,0,newArray,0,array.length);
			// New rows begin at the old row count; growing 2 rows of dimension 3 by 1 fills slots
			// 6 to 8 with the default.
			for(int i=array.length/dimension;i<newArray.length/dimension;i++){
				for(int j=0;j<dimension;j++) {
					newArray[i*dimension+j] = defaultValue[j];
				}
			}
			array = newArray;
		} else {
			// round-trip through a temporary file so the old array can be freed before allocating the new one
			File file = arrayToDisk(array,dimension,new TreeSet<Integer>());
			// without a copy on disk the array is resized in memory
			if (file == null) { add(size, false); return; }
			int newsize = this.size+size;
			// Releasing the old array before arrayFromDisk allocates lets only one full copy exist
			// at a time.
			array = null;
			System.gc();
			// The file holds only the old rows, so reading reaches end of file at the old size and
			// the remaining rows get defaultValue.
			array = arrayFromDisk(newsize,dimension,defaultValue,file);
		}
		this.size = this.size + size;
		assert this.size == array.length/dimension;
	}
	@Override
	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage){
		if(!minimizeMemoryUsage) {
			// The new length assumes each entry of toRemove is a distinct valid row index.
			float [] newArray = new float[array.length-toRemove.size()*dimension];
			int index = 0;
			for(int i=0;i<array.length/dimension;i++){
					if(!toRemove.contains(i)){
						for(int j=0;j<dimension;j++) {
							newArray[index+j] = array[i*dimension+j];
						}
						index+=dimension;
					}
				}
			assert index == newArray.length;
			array = newArray;
		} else {
			File file = arrayToDisk(array,dimension,toRemove);
			// without a copy on disk the array is resized in memory
			if (file == null) { delete(toRemove, false); return; }
			int size = this.size-toRemove.size();
			array = null;
			System.gc();
			// The file holds only the kept rows, so exactly size rows are read back.
			array = arrayFromDisk(size,dimension,defaultValue,file);
		}
		this.size = this.size-toRemove.size();
		assert this.size == array.length/dimension;
	}
	public static final File arrayToDisk(float[] array, byte dimension, Set<Integer> toRemove) {
		try {
			File file = File.createTempFile("arrayCopy", "tmp");
			file.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(file);
		    try (ObjectOutputStream out = new ObjectOutputStream(fos)) {
				for(int i=0;i<array.length/dimension;i++){
					if(!toRemove.contains(i)) {
						for(int j=0;j<dimension;j++) {
							// Each float is boxed to Float and written as its own object; removed
							// rows are skipped.
							out.writeObject(array[i*dimension+j]);
						}
					}
				}
		    }
			return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null tells add and delete to fall back to the in-memory path.
		return null;
	}
	public static final float[] arrayFromDisk(int length, byte dimension, float[] defaultValue, File file) {
		float[] array = new float[length*dimension];
		try {
			FileInputStream fis = new FileInputStream(file);
			try (ObjectInputStream in = new ObjectInputStream(fis)) {
				Float object;
				int eof = -1;
				// eof marks the first row that could not be fully read; that row and all later
				// ones are then filled with defaultValue.
				for(int i=0;i<array.length/dimension && eof == -1;i++) {
					for(int j=0;j<dimension;j++) {
						try{
						object = (Float) in.readObject();
						if(object != null) {
						array[i*dimension+j] = object;
						} else {
							eof = i;
						}
						}catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (EOFException e) {
							eof = i;
						}
					}
				}
				// rows past the end of the stored data get the default value
				if(eof!=-1){
					for(int i=eof;i<array.length/dimension;i++){
						for(int j=0;j<dimension;j++) {
							array[i*dimension+j]=defaultValue[j];
						}
					}
				}
			}
			// Reached only when reading succeeds; on failure the file stays until deleteOnExit
			// removes it.
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return array;
	}
	public static void save(IndexedMultiFloatArray array, File file) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file));
			// The row count comes from array.length/dimension, not from size; a 2-row, dimension-2
			// table with values 1 to 4 prints "1.0\t2.0" and "3.0\t4.0".
			for(int i=0;i<array.array.length/array.dimension;i++){
				out.print(array.array[i*array.dimension]);
				for(int j=1;j<array.dimension;j++) {
					out.print("\t" + array.array[i*array.dimension+j]);
				}
				out.println();
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static IndexedMultiFloatArray load(InputStream inputStream) {
		IndexedMultiFloatArray output = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			int size = 0;
			// Taken from the column count of the first line; the assertion checks that later lines
			// have the same width.
			Byte dimension = null;
			// the stream can only be read once, so keep the lines for the second pass
			List<String> lines = new ArrayList<String>();
			String line = in.readLine();
			while(line!= null){
				lines.add(line);
				String[] column = line.split("\t");
				if(dimension==null)
					dimension = (byte) column.length;
				assert dimension == column.length;
				size++;
				line = in.readLine();
			}
			// Created with size rows up front, so the parsed values can be written by index.
			output =  new IndexedMultiFloatArray(size,dimension);
			int i=0;
			for(String storedLine : lines){
				String[] column = storedLine.split("\t");
				for(byte j=0;j<column.length;j++){
					// Values go through set(int, byte, float), so "NaN" or "Infinity" in the text
					// is stored as 0.
					output.set(i, j,Float.valueOf(column[j]));
				}
				i++;
			}
			return output;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the result is null.
			return null;
		}
		return output;
		
	}
	@Override
	public float[] valueOf(String input) {
		// The row length comes from the input, not from dimension; NaN and infinity are kept as
		// parsed.
		String[] values = input.split("\t");
		float[] output = new float[values.length];
		for(int i=0;i<values.length;i++){
			output[i]=Float.valueOf(values[i]);
		}
		return output;
		
	}

	@Override
	public String toString(float[] input) {
		// Needs at least one element; {1.5f, 2f} becomes "1.5\t2.0".
		String output = Float.toString(input[0]);
		for(int i=1;i<input.length;i++){
			output += "\t" + Float.toString(input[i]);
		}
		return output;
	}
}
