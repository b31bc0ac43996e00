/*
 * Keeps String values in a position-addressed array whose fields JAXB writes as XML elements, and
 * resizes it by copying in memory or, to keep memory low, by serializing the kept strings to a
 * temporary file and reading them into a freshly sized array. Appended slots receive the stored
 * default, which is null until setDefaultValue is called. save and load store one string per line.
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
public class IndexedStringArray implements IndexedArray<String>{
	@XmlElement
	protected String[] array;
	@XmlElement
	private String defaultValue; 
	
	
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public IndexedStringArray()
	{
		array = new String[0];
	}
	
	public IndexedStringArray(int size)
	{
		array = new String[size];
	}
	
	@Override
	public void setSize(int size)
	{
		array = new String[size];
	}
	
	@Override
	public int size()
	{
		return array.length;
	}
	
	@Override
	public String get(int index)
	{
		return array[index];
	}
	
	@Override
	public void set(int index, String value)
	{
		array[index] = value;
	}
	
	public void increment(int index, long value)
	{
		// String += appends the decimal text of value: "7" with 5 becomes "75", and a null slot
		// becomes "null5".
		array[index] += value;
	}
	
	@Override
	public void add(int size, boolean minimizeMemoryUsage) {
		if (minimizeMemoryUsage) {
			// Nothing is removed, so reading into a longer array reaches end of file after the old
			// elements; for example 3 elements plus size 2 leave slots 3 and 4 holding the
			// default.
			File file = arrayToDisk(array, new TreeSet<Integer>());
			// without a copy on disk the array is resized in memory
			if (file == null) { add(size, false); return; }
			int newsize = array.length + size;
			// Dropping this reference before requesting collection lets the old array be reclaimed
			// before the larger one is allocated.
			array = null;
			System.gc();
			array = arrayFromDisk(newsize, defaultValue, file);
		} else {
			String[] newArray = new String[array.length + size];
			System.arraycopy(array, 0, newArray, 0, array.length);
			// Strings are immutable, so one default instance can fill every new slot without
			// copying.
			Arrays.fill(newArray, array.length, newArray.length, defaultValue);
			array = newArray;
		}
	}
	
	@Override
	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage)
	{
		if (!minimizeMemoryUsage) {
			// toRemove must hold only valid indices, since its size sets the new length; length 4
			// with {0} moves old elements 1 to 3 to positions 0 to 2.
			String[] newArray = new String[array.length-toRemove.size()];
			
			int index = 0;
			for (int i=0; i < array.length; ++i) {
				if (!toRemove.contains(i)) {
					newArray[index] = array[i];
					++index;
				}
			}
			assert index == newArray.length;
			array = newArray;
		} else {
			// The file holds exactly the kept strings, so reading fills every slot without
			// reaching end of file.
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
	 * Writes every string not in toRemove, in order, to a temp file deleted once read; returns null
	 * on failure.
	 */
	public static final File arrayToDisk(String[] array, Set<Integer> toRemove) {
		try {
			File file = File.createTempFile("arrayCopy", "tmp");
			file.deleteOnExit();

			FileOutputStream fos = new FileOutputStream(file);
			try (ObjectOutputStream out = new ObjectOutputStream(fos)) {
				for (int i=0; i < array.length; ++i) {
					if (!toRemove.contains(i)) {
						out.writeObject(array[i]);
					}
				}
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	/**
	 * A null record stays null; end of file ends the read, and that slot and all later ones get
	 * the default value.
	 */
	public static final String[] arrayFromDisk(int length, String defaultValue, File file) {
		String[] array = new String[length];
	
		try {
			FileInputStream fis = new FileInputStream(file);
			try (ObjectInputStream in = new ObjectInputStream(fis)) {
			
				int eof = -1;
				for (int i=0; i < array.length && eof == -1; ++i) {
					try {
						// An unresolvable class leaves the slot null and reading goes on.
						String object = (String) in.readObject();
						array[i] = object;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (EOFException e) {
						eof = i;
					}
				}
				if (eof != -1) {
					for (int i=eof; i< array.length; ++i) {
						array[i] = defaultValue;
					}
				}
			
			}
			// Skipped when an I/O error other than end of file occurs, in which case the partly
			// filled array is returned.
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return array;
	}
	
	
	public static void save(IndexedStringArray array, File file)
	{
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file));
			
			for (String value : array.array) {
				// PrintWriter writes a null element as the text null, which load reads back as
				// that four-letter string; a string containing a line break is read back as two
				// entries.
				out.println(value);
			}
			
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static IndexedStringArray load(File file)
	{
		IndexedStringArray output = new IndexedStringArray();
		
		try {
			// Counting lines first sizes the array exactly; the default is not in the file, so the
			// loaded array's default stays null.
			BufferedReader in = new BufferedReader(new FileReader(file));
			int size = 0;
			String line = in.readLine();
			while (line != null) {
				++size;
				line = in.readLine();
			}
			output.setSize(size);
			// reopen to read the lines from the start
			in.close();
			in = new BufferedReader(new FileReader(file));
			try {
				int i=0;
				line = in.readLine();
				while (line != null) {
					output.set(i, line);
					++i;
					line = in.readLine();
				}
			
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		
		return output;
	}
	
	@Override
	public String valueOf(String input) {
		return input;
	}
	

	@Override
	public String toString(String input) {
		// Returns the same string and requires input to be non-null.
		return input.toString();
	}
}
