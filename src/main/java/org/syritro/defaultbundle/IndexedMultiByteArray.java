/*
 * Stores a table of fixed-width byte rows in one flat array, where component j of row i sits at
 * slot i*dimension+j. Rows are read or written whole through copies, or one component at a time in
 * place. add and delete rebuild the flat array, either directly in memory or by writing the kept
 * rows to a temporary file of serialized Byte objects, dropping the old array and reading the rows
 * back into a new one. After either path, add and delete assert that size times dimension equals
 * the array length. valueOf and toString convert a row to and from tab-separated text.
 */
package org.syritro.defaultbundle;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IndexedMultiByteArray implements IndexedArray<byte[]> {

	/**
	 * Flat row storage; with dimension 3, component 1 of row 2 is slot 2*3+1 = 7.
	 */
	@XmlElement
	byte[] array;
	/**
	 * Row count, kept apart from array.length and updated by add and delete only after the array
	 * has been replaced.
	 */
	int size;
	byte dimension;
	@XmlElement
	private byte[] defaultValue = new byte[]{0,0,0,0};
	
	public byte[] getDefaultValue() {
		return defaultValue;
	}
	
	@Override
	public void setDefaultValue(byte[] defaultValue) {
		this.defaultValue = defaultValue;
	}
	public IndexedMultiByteArray(){
		// Builds an empty table of dimension 0; add divides by dimension, so setDimension must be
		// called before rows are added.
		this((byte)0);
	}
	public IndexedMultiByteArray(byte dimension){
		size = 0;
		this.dimension  = dimension;
		array = new byte[0];
	}
	public IndexedMultiByteArray(int size,byte dimension){
		this.size = size;
		this.dimension = dimension;
		array = new byte[size*dimension];
	}
	@Override
	public int size() {
		return size;
	}
	/**
	 * Changes only the stride; existing contents are not rearranged, so call it before setSize or
	 * add.
	 */
	public void setDimension(byte dimension){
		this.dimension = dimension;
	}
	@Override
	public void setSize(int size) {
		this.size = size;
		// Discards all existing data; the new rows are zero, not defaultValue.
		array = new byte[size*dimension];
	}
	@Override
	public byte[] get(int index) {
		// Returns a fresh copy, so changing the result does not change the table.
		byte[] output = new byte[dimension];
		for(int i=0;i<output.length;i++){
			output[i] = array[index*dimension+i];
		}
		return output;
	}
	@Override
	public void set(int index,byte[] value) {
		assert index<size;
		assert index>=0;
		assert value.length == dimension;
		for(int i=0;i<value.length;i++){
			array[index*dimension+i] = value[i];
		}
	}
	/**
	 * The parameter named dimension is the component index, while this.dimension is the stride.
	 */
	public byte get(int index,byte dimension) {
		return array[index*this.dimension+dimension];
	}
	public void set(int index,byte dimension,byte value) {
		array[index*this.dimension+dimension] = value;
	}
	public void increment(int index,byte dimension,byte value) {
		// Compound assignment narrows to byte and wraps: 120 plus 10 is stored as -126.
		array[index*this.dimension+dimension] +=value;
	}
	@Override
	public void add(int size,boolean minimizeMemoryUsage) {
		if(!minimizeMemoryUsage) {
			byte[] newArray = new byte[array.length+size*dimension];
			System.arraycopy(array,0,newArray,0,array.length);
			// Appended rows start at the old row count; with 3 rows of dimension 2 and size 2, the
			// array grows from 6 to 10 slots and rows 3 and 4 get the default.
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
			// Dropping the reference lets the old array be collected before the new one is
			// allocated; System.gc is only a request.
			array = null;
			System.gc();
			// newsize exceeds the rows on disk, so reading hits end of file at the old row count
			// and the rest is filled with defaultValue.
			array = arrayFromDisk(newsize,dimension,defaultValue,file);
		}
		this.size = this.size + size;
		assert this.size == array.length/dimension;
	}
	@Override
	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage){
		if(!minimizeMemoryUsage) {
			// Assumes every entry of toRemove is a valid row index, otherwise the computed length
			// is wrong.
			byte [] newArray = new byte[array.length-toRemove.size()*dimension];
			int index = 0;
			for(int i=0;i<array.length/dimension;i++){
					if(!toRemove.contains(i)){
						for(int j=0;j<dimension;j++) {
							newArray[index+j] = array[i*dimension+j];
						}
						// index counts slots written to newArray, advancing one row at a time.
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
			array = arrayFromDisk(size,dimension,defaultValue,file);
		}
		this.size = this.size-toRemove.size();
		assert this.size == array.length/dimension;
	}
	public static final File arrayToDisk(byte[] array, byte dimension, Set<Integer> toRemove) {
		try {
			// deleteOnExit is a fallback; arrayFromDisk deletes the file once it has been read.
			File file = File.createTempFile("arrayCopy", "tmp");
			file.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(file);
		    try (ObjectOutputStream out = new ObjectOutputStream(fos)) {
				for(int i=0;i<array.length/dimension;i++){
					if(!toRemove.contains(i)) {
						for(int j=0;j<dimension;j++) {
							// Each byte is boxed and written as its own object, skipping removed
							// rows, so the file holds the kept rows in order.
							out.writeObject(array[i*dimension+j]);
						}
					}
				}
		    }
			return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null result makes add and delete fall back to resizing in memory.
		return null;
	}
	public static final byte[] arrayFromDisk(int length, byte dimension, byte[] defaultValue, File file) {
		byte[] array = new byte[length*dimension];
		try {
			FileInputStream fis = new FileInputStream(file);
			try (ObjectInputStream in = new ObjectInputStream(fis)) {
				Byte object;
				int eof = -1;
				// eof records the row where reading ran out and stops the outer loop; that row and
				// every row after it are then overwritten with defaultValue.
				for(int i=0;i<array.length/dimension && eof == -1;i++) {
					for(int j=0;j<dimension;j++) {
						try{
						object = (Byte) in.readObject();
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
			// The file is deleted only after a successful read; otherwise deleteOnExit removes it.
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return array;
	}

	@Override
	public byte[] valueOf(String input) {
		String[] values = input.split("\t");
		// The row length comes from the field count, not from dimension; Byte.valueOf rejects
		// values outside -128 to 127.
		byte[] output = new byte[values.length];
		for(int i=0;i<values.length;i++){
			output[i]=Byte.valueOf(values[i]);
		}
		return output;
	}

	@Override
	public String toString(byte[] input) {
		// Needs at least one element; {1, -2} becomes "1\t-2".
		String output = Byte.toString(input[0]);
		for(int i=1;i<input.length;i++){
			output += "\t" + Byte.toString(input[i]);
		}
		return output;
	}
}
