/*
 * Keeps a fixed-length primitive byte array behind the IndexedArray<Byte> interface, plus a
 * default value for slots that add appends. add and delete each replace the array. They either
 * copy in memory or, with minimizeMemoryUsage, write the kept elements to a temporary file with
 * arrayToDisk, drop the old array and read the file back with arrayFromDisk at the new length.
 * save and load use a text file holding one decimal value per line.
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
public class IndexedByteArray implements IndexedArray<Byte> {
	
	/**
	 * Its length is the size reported by size; resizing always assigns a new array rather than
	 * growing this one.
	 */
	@XmlElement byte[] array;
	
    /**
     * Written into slots appended by add; starts at zero, the Java default for a byte field.
     */
    @XmlElement
    private byte defaultValue;
    public byte getDefaultValue () { return defaultValue; }
    public void setDefaultValue (Byte defaultValue) { this.defaultValue = defaultValue; }

    public IndexedByteArray() { array = new byte[0]; }
	
	public IndexedByteArray(int size) { array = new byte[size];	}
    public void setSize(int size) { array = new byte[size]; }
	
	public int size() {	return array.length; }

	public Byte get(int index) { return array[index]; }
	public void set(int index, Byte value) { array[index] = value; }
    /**
     * The compound assignment narrows back to byte, so results wrap: 120 plus 10 stores -126.
     */
    public void increment(int index, byte value) { array[index] += value; }
	/**
	 * Appends size slots holding defaultValue while existing elements keep their indices; length 3
	 * with size 2 and default 7 gives length 5 with slots 3 and 4 equal to 7. The disk path clears
	 * the field and requests a collection before allocating, so the old and new arrays are not
	 * both referenced at once.
	 */
	public void add(int size, boolean minimizeMemoryUsage) {
		if (minimizeMemoryUsage) {
			File file = arrayToDisk(array, new TreeSet<Integer>());
			// without a copy on disk the array is resized in memory
			if (file == null) { add(size, false); return; }
			int newsize = array.length + size;
			array = null;
			System.gc();
			// The file ends after the old length, so arrayFromDisk hits end of stream there and
			// fills the rest with the default.
			array = arrayFromDisk(newsize, this.defaultValue, file);
		} else {
			byte[] newArray = new byte[array.length + size];
			System.arraycopy(array, 0, newArray, 0, array.length);
			Arrays.fill(newArray, array.length, newArray.length, this.defaultValue);
			array = newArray;
		}
	}

	/**
	 * Survivors shift down in order, so [a, b, c, d] with {1, 3} becomes [a, c]. The new length
	 * matches the survivor count only when every index in toRemove lies within the array.
	 */
	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage) {
		if (!minimizeMemoryUsage) {
			byte[] newArray = new byte[array.length - toRemove.size()];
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
	 * Writes every element whose index is not in toRemove, in order, as one boxed object per
	 * element. On an IOException it prints the trace and returns null.
	 */
	public static final File arrayToDisk(byte[] array, Set<Integer> toRemove) {
		File file;
	    FileOutputStream fos;
		try {
			file = File.createTempFile("arrayCopy", "tmp");
			file.deleteOnExit();
		    fos = new FileOutputStream(file);
		    try (ObjectOutputStream out = new ObjectOutputStream(fos)) {
			    for (int i = 0; i < array.length; i++) {
			    	// arrayFromDisk casts each object back to Byte, so writer and reader must use
			    	// the same wrapper type.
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
	 * Fills slots in order until the first null or end of stream, then sets the rest to
	 * defaultValue; 3 stored values read at length 5 give those 3 then two defaults. After a
	 * printed IOException the partly filled array is still returned and the file is not deleted.
	 */
	public static final byte[] arrayFromDisk(int length, byte defaultValue, File file) {
		byte[] array = new byte[length];
	    FileInputStream fis;
		try {
	   		fis = new FileInputStream(file);
	   		try (ObjectInputStream in = new ObjectInputStream(fis)) {
			    int eof = -1;
			    Byte object;
			    for (int i = 0; i < array.length && eof == -1; i++) {
			    	try {
			    		object = (Byte) in.readObject();
			    		if (object != null) array[i] = object;
			            else eof = i;
			   		} catch (ClassNotFoundException e) {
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

    public static void save(IndexedByteArray array, File file) {
        PrintWriter out;
        try {
            out = new PrintWriter(new FileWriter(file));
            for (byte value : array.array) out.println(value);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first pass only counts lines to size the array; the second parses each line with
     * Byte.valueOf into consecutive slots. An I/O failure returns null. A line that is not a
     * number in -128 to 127 throws NumberFormatException out of the method.
     */
    public static IndexedByteArray load(File file) {
        IndexedByteArray output = new IndexedByteArray();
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
                Byte value;
                line = in.readLine();
                while (line != null) {
                    value = Byte.valueOf(line);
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

    public Byte valueOf(String input) { return Byte.valueOf(input); }
    public String toString(Byte input) { return input.toString(); }
}
