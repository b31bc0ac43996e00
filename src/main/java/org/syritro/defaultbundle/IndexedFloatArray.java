/*
 * Keeps a fixed-length primitive float array behind the IndexedArray<Float> interface, with a
 * default value for slots that add appends. add and delete replace the array by copying in memory.
 * With minimizeMemoryUsage they instead stream the kept elements to a temporary file through
 * arrayToDisk and rebuild from it with arrayFromDisk once the old array is released. save and load
 * exchange the contents as text, one value per line.
 */
package org.syritro.defaultbundle;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IndexedFloatArray implements IndexedArray<Float> {
	
	/**
	 * The length of this array is exactly what size reports; no spare capacity is kept.
	 */
	@XmlElement float[] array;
	
    @XmlElement
    private float defaultValue;
    public float getDefaultValue () { return defaultValue; }
    public void setDefaultValue (Float defaultValue) { this.defaultValue = defaultValue; }

    public IndexedFloatArray() { array = new float[0]; }
	
	public IndexedFloatArray(int size) { array = new float[size];	}
    /**
     * Drops all contents; the fresh slots are 0.0, not defaultValue.
     */
    public void setSize(int size) { array = new float[size]; }
	
	public int size() {	return array.length; }
	
	/**
	 * Existing elements keep their indices and the size new slots take defaultValue; length 4 plus
	 * size 3 gives length 7. In the disk path the field is nulled and a collection requested
	 * before the larger array is allocated.
	 */
	public void add(int size, boolean minimizeMemoryUsage) {
		if (minimizeMemoryUsage) {
			File file = arrayToDisk(array, new TreeSet<Integer>());
			// without a copy on disk the array is resized in memory
			if (file == null) { add(size, false); return; }
			int newsize = array.length + size;
			array = null;
			System.gc();
			// Reading hits end of stream after the old length, which triggers the default fill for
			// the tail.
			array = arrayFromDisk(newsize, this.defaultValue, file);
		} else {
			float[] newArray = new float[array.length + size];
			System.arraycopy(array, 0, newArray, 0, array.length);
			Arrays.fill(newArray, array.length, newArray.length, this.defaultValue);
			array = newArray;
		}
	}
	
	public Float get(int index) { return array[index];	}
	public void set(int index, Float value) { array[index] = value; }
    /**
     * Float addition rounds to the nearest representable value, so adding 1 to 16777216 leaves it
     * unchanged.
     */
    public void increment(int index, float value) { array[index] += value; }

	/**
	 * Compacts by skipping indices in toRemove, so [a, b, c] with {0} becomes [b, c]. The new
	 * length assumes every index in the set is within the array.
	 */
	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage) {
		if (!minimizeMemoryUsage) {
			float[] newArray = new float[array.length - toRemove.size()];
			int index = 0;
			for (int i = 0; i < array.length; i++) {
				if (!toRemove.contains(i)) {
					newArray[index] = array[i];
					index ++;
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
			array = arrayFromDisk(size, this.defaultValue, file);
		}
	}
	

	/**
	 * Writes each element not in toRemove, in index order, as a boxed Float to a new temporary
	 * file. On IOException it prints the trace and returns null.
	 */
	public static final File arrayToDisk(float[] array, Set<Integer> toRemove) {
		File file;
	    FileOutputStream fos;
		try {
			file = File.createTempFile("arrayCopy", "tmp");
			file.deleteOnExit();
		    fos = new FileOutputStream(file);
		    try (ObjectOutputStream out = new ObjectOutputStream(fos)) {
			    for (int i = 0; i < array.length; i++) {
			    	if (!toRemove.contains(i)) out.writeObject(array[i]);
			    }
		    }
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Slots are filled in stream order until a null or end of stream, and from there to the end
	 * with defaultValue; 2 stored values at length 4 give those 2 then two defaults. The file is
	 * deleted only when reading finishes without an IOException.
	 */
	public static final float[] arrayFromDisk(int length, float defaultValue, File file) {
		float[] array = new float[length];
	    FileInputStream fis;
		try {
	   		fis = new FileInputStream(file);
	   		try (ObjectInputStream in = new ObjectInputStream(fis)) {
			    int eof = -1;
			    Float object;
			    for (int i = 0; i < array.length && eof == -1; i++) {
			    	try {
			    		object = (Float) in.readObject();
			    		if (object != null) array[i] = object;
			            else eof = i;
			   		} catch (ClassNotFoundException e) {
						// That slot stays 0.0 and reading continues with the next object.
						e.printStackTrace();
			   		} catch (EOFException e) {
						eof = i;
			        }
			    }
			    if (eof != -1) for (int i = eof; i < array.length; i++) array[i] = defaultValue;
	   		}
	   		file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return array;
	}

    public static void save(IndexedFloatArray array, File file) {
        PrintWriter out;
        try {
            out = new PrintWriter(new FileWriter(file));
            for (float value : array.array) out.println(value);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts lines in a first pass to size the result, then parses each line with Float.valueOf,
     * which accepts the NaN and Infinity text that println writes. Returns null on I/O failure; a
     * non-numeric line throws NumberFormatException.
     */
    public static IndexedFloatArray load(File file) {
        IndexedFloatArray output = new IndexedFloatArray();
        BufferedReader in;
        try {
            in = new BufferedReader(new FileReader(file));
            int size = 0;
            String line = in.readLine();
            while (line != null) {
                size++;
                line = in.readLine();
            }

            output.setSize(size);

            // the counting pass consumed the reader, so read the values from a fresh one
            in.close();
            in = new BufferedReader(new FileReader(file));

            try {
                int i = 0;
                Float value;
                line = in.readLine();
                while (line != null) {
                    value = Float.valueOf(line);
                    output.set(i, value);
                    i++;
                    line = in.readLine();
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return output;
    }

    public Float valueOf(String input) { return Float.valueOf(input); }
    public String toString(Float input) { return input.toString(); }
}
