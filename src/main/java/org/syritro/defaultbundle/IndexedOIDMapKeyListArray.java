/*
 * Holds OIDMapKeyList values in a position-addressed array and resizes it by copying, either in
 * memory or, to keep memory low, by serializing the kept elements to a temporary file and reading
 * them into a freshly sized array. Appended slots are filled from a stored default, each with its
 * own instance. save and load keep a separate one-line-per-element text form built on toString and
 * the OIDMapKeyList(String) constructor, the same pair valueOf and toString(OIDMapKeyList) use.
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
import java.util.Set;
import java.util.TreeSet;

public class IndexedOIDMapKeyListArray implements IndexedArray<OIDMapKeyList>{
	OIDMapKeyList[] array;
	/**
	 * Starts as an empty OIDMapKeyList; setDefaultValue stores the caller's own instance, not a
	 * copy.
	 */
	private OIDMapKeyList defaultValue = new OIDMapKeyList(); 
	
	
	public OIDMapKeyList getDefaultValue() {
		// Builds a new instance from the stored default, so no caller or filled slot holds the
		// stored field itself.
		return new OIDMapKeyList(defaultValue);
	}

	public IndexedOIDMapKeyListArray()
	{
		array = new OIDMapKeyList[0];
	}
	public IndexedOIDMapKeyListArray(int size)
	{
		array = new OIDMapKeyList[size];
	}
	
	@Override
	public void setSize(int size)
	{
		array = new OIDMapKeyList[size];
	}
	
	@Override
	public int size()
	{
		return array.length;
	}
	
	@Override
	public OIDMapKeyList get(int index)
	{
		return array[index];
	}
	
	@Override
	public void setDefaultValue(OIDMapKeyList defaultValue)
	{
		this.defaultValue = defaultValue;
	}
	
	@Override
	public void set(int index, OIDMapKeyList value)
	{
		array[index] = value;
	}
	
	@Override
	public void add(int size, boolean minimizeMemoryUsage)
	{
		if (!minimizeMemoryUsage) {
			OIDMapKeyList[] newArray = new OIDMapKeyList[array.length + size];
			System.arraycopy(array, 0, newArray, 0, array.length);
			// Each new slot gets a copy of its own, so appended positions share no instance.
			for (int i = array.length; i < newArray.length; ++i) {
				newArray[i] = getDefaultValue();
			}
			array = newArray;
		} else {
			// Nothing is removed, so reading back into a longer array reaches end of file after
			// the old elements; for example 4 elements plus size 2 leave slots 4 and 5 as default
			// copies.
			File file = arrayToDisk(array, new TreeSet<Integer>());
			// without a copy on disk the array is resized in memory
			if (file == null) { add(size, false); return; }
			int newsize = array.length + size;
			// Dropping this reference before requesting collection lets the old array be reclaimed
			// before the larger one is allocated.
			array = null;
			System.gc();
			array = arrayFromDisk(newsize, getDefaultValue(), file);
		}
	}
	
	@Override
	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage)
	{
		if (!minimizeMemoryUsage) {
			// Every index in toRemove must lie within the array, since its size sets the new
			// length; for example length 5 with {1, 3} gives length 3 holding old elements 0, 2
			// and 4.
			OIDMapKeyList[] newArray = new OIDMapKeyList[array.length-toRemove.size()];
			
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
			// The file holds exactly the kept elements, so reading fills every slot without
			// reaching end of file.
			File file = arrayToDisk(array, toRemove);
			// without a copy on disk the array is resized in memory
			if (file == null) { delete(toRemove, false); return; }
			int size = array.length - toRemove.size();
			array = null;
			System.gc();
			array = arrayFromDisk(size, getDefaultValue(), file);
		}
	}
	
	/**
	 * Writes every element not in toRemove, in order, to a temp file deleted once read; returns
	 * null if writing fails.
	 */
	public static final File arrayToDisk(OIDMapKeyList[] array, Set<Integer> toRemove) {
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
	 * Reads up to length objects; a null record stays null and end of file marks where the
	 * default-value fill begins, for example 3 records and length 5 leave slots 3 and 4 as copies
	 * of the default.
	 */
	public static final OIDMapKeyList[] arrayFromDisk(int length, OIDMapKeyList defaultValue, File file) {
		OIDMapKeyList[] array = new OIDMapKeyList[length];
	
		try {
			FileInputStream fis = new FileInputStream(file);
			try (ObjectInputStream in = new ObjectInputStream(fis)) {
			
				int eof = -1;
				for (int i=0; i < array.length && eof == -1; ++i) {
					try {
						// A class that cannot be resolved leaves this slot null and reading goes
						// on with the next record.
						OIDMapKeyList object = (OIDMapKeyList) in.readObject();
						array[i] = object;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (EOFException e) {
						eof = i;
					}
				}
				if (eof != -1) {
					for (int i=eof; i< array.length; ++i) {
						array[i] = new OIDMapKeyList(defaultValue);
					}
				}
			
			}
			// Skipped when an I/O error other than end of file occurs; the partly filled array is
			// then returned and the file left in place.
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return array;
	}
	
	
	public static void save(IndexedOIDMapKeyListArray array, File file)
	{
		try {
			// Only opening the FileWriter can raise IOException here; PrintWriter keeps later
			// write failures in its error flag, and every element must be non-null because
			// toString is called on it.
			PrintWriter out = new PrintWriter(new FileWriter(file));
			
			for (OIDMapKeyList value : array.array) {
				out.println(value.toString());
			}
			
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static IndexedOIDMapKeyListArray load(File file)
	{
		IndexedOIDMapKeyListArray output = new IndexedOIDMapKeyListArray();
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			// A first pass counts lines so the array is sized before any value is parsed; an empty
			// file yields an empty array, and the default is not stored, so it stays a fresh empty
			// OIDMapKeyList.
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
					OIDMapKeyList value = new OIDMapKeyList(line);
					output.set(i, value);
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
	public OIDMapKeyList valueOf(String input) {
		return new OIDMapKeyList(input);
	}

	@Override
	public String toString(OIDMapKeyList input) {
		return input.toString();
	}
}
