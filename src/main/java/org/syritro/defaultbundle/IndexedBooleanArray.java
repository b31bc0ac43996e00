/*
 * A boolean array with a default value that fills the slots created by add, bound to JAXB through
 * its fields. add and delete resize it either in memory by copying, or, when minimizeMemoryUsage
 * is set, through a temp file. In that mode the kept elements are written out, the old array is
 * dropped, and they are read back into an array of the new length, so both arrays need not be held
 * at once.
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
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IndexedBooleanArray implements IndexedArray<Boolean> {
	
	@XmlElement
	boolean[] array;

	/**
	 * Used only for slots that add creates or that a disk read comes up short on; setSize and the
	 * constructors leave every slot false.
	 */
	@XmlElement
	private boolean defaultValue = false;
	
	public boolean getDefaultValue() {
		return defaultValue;
	}
	
	@Override
	public void setDefaultValue(Boolean defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public IndexedBooleanArray() {
		array = new boolean[0];
	}
	
	public IndexedBooleanArray(int size) {
		array = new boolean[size];
	}
	
	@Override
	public void setSize(int size) {
		// Replaces the contents: every slot becomes false, whatever the default value.
		array = new boolean[size];
	}
	
	@Override
	public int size() {
		return array.length;
	}
	
	@Override
	public Boolean get(int index) {
		return array[index];
	}

	@Override
	public void set(int index, Boolean value) {
		array[index] = value;
	}
	
	public void add(int size, boolean minimizeMemoryUsage) {
		if( minimizeMemoryUsage ) {
			File file = arrayToDisk(array, new TreeSet<Integer>());
			// without a copy on disk the array is resized in memory
			if (file == null) { add(size, false); return; }
			// Example: length 3 plus 2 gives 5; the file holds 3 values, so reading hits the end
			// at index 3 and slots 3 and 4 take the default.
			int newSize = array.length + size;
			// Dropping the reference before reading back lets the old array be collected while the
			// new one is built.
			array = null;
			System.gc();
			array = arrayFromDisk(newSize, defaultValue, file);
		} else {
			boolean[] newArray = new boolean[array.length + size];
			System.arraycopy(array, 0, newArray, 0, array.length);
			Arrays.fill(newArray, array.length, newArray.length, defaultValue);
			array = newArray;
		}
	}
	
	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage) {
		if( !minimizeMemoryUsage ) {
			// toRemove must hold only indices within the array; an index outside it shortens
			// newArray without skipping an element, so the copy overruns. Example: [a, b, c, d]
			// with {1} becomes [a, c, d].
			boolean[] newArray = new boolean[array.length - toRemove.size()];
			int index = 0;
			for(int i = 0; i<array.length; i++) {
				if( !toRemove.contains(i) ) {
					newArray[index] = array[i];
					index++;
				}
			}
			assert index == newArray.length;
			array = newArray;
		} else {
			File file = arrayToDisk(array, toRemove);
			// without a copy on disk the array is resized in memory
			if (file == null) { delete(toRemove, false); return; }
			int size = array.length - toRemove.size();
			array = null;
			System.gc();
			array = arrayFromDisk(size, defaultValue, file);
		}
	}
	
	/**
	 * Returns null if the temp file cannot be written; the caller then resizes the array in
	 * memory.
	 */
	public static final File arrayToDisk(boolean[] array, Set<Integer> toRemove ) {
		try {
			// The file is also marked for deletion when the JVM exits, for the case where
			// arrayFromDisk never deletes it.
			File file = File.createTempFile("arrayCopy", "tmp");
			file.deleteOnExit();		
	
			FileOutputStream fos = new FileOutputStream(file); 
            try (ObjectOutputStream out = new ObjectOutputStream(fos)) {
	            for(int i = 0; i<array.length; i++) {
	            	if( !toRemove.contains(i) ) {
	            		// Each kept value is written as a Boolean object in array order, which is
	            		// the form arrayFromDisk reads back.
	            		out.writeObject(array[i]);
	            	}
	            }
            }
            return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static final boolean[] arrayFromDisk(int length, boolean defaultValue, File file) {
		boolean[] array = new boolean[length];
		try {
			FileInputStream fis = new FileInputStream(file);
            try (ObjectInputStream in = new ObjectInputStream(fis)) {
	            int eof = -1;
	            // Reading stops at the first null or end of file, and from that index on, slots
	            // take defaultValue. A ClassNotFoundException leaves that slot false and moves on.
	            for(int i = 0; i<array.length&&(eof==-1); i++) {
	                try {
		                Boolean object = (Boolean) in.readObject();
		                if( object != null ) {
			                array[i] = object;
		                } else {
		                	eof = i;
		                }
	                } catch (ClassNotFoundException e) {
						e.printStackTrace();
	                } catch (EOFException e) {
	                	eof = i;
					}
	            }
	            if( eof != -1 ) {
	            	for(int i = eof; i<array.length; i++) {
	            		array[i] = defaultValue;
	            	}
	            }
            }
    		file.delete();
		} catch (FileNotFoundException e) {
			// If the file cannot be opened or read, the array is returned as it stands and the
			// file is not deleted.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return array;
	}

	@Override
	public Boolean valueOf(String input) {
		// Boolean.valueOf gives true only for "true", ignoring case; any other text, including
		// null, gives false.
		return Boolean.valueOf(input);
	}

	@Override
	public String toString(Boolean input) {
		return input.toString();
	}
}
