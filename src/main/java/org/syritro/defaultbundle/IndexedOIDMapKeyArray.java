/*
 * Holds OIDMapKey values in a plain array whose length is the size, with no separate row count.
 * add and delete rebuild the array either in memory or through a temporary file of serialized
 * keys, and new slots get a shared default key. save writes each key's toString form on its own
 * line. load counts the lines in a first pass, sizes the array, then reopens the file and parses
 * each tab-split line with OIDMapKey.getOIDMapKey, so save and load rely on the two formats
 * matching.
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

import org.syritro.mapdb.OIDMapKey;

public class IndexedOIDMapKeyArray implements IndexedArray<OIDMapKey> {

	OIDMapKey[] array;
	/**
	 * The single instance is placed by reference in every slot that add fills, so mutating it
	 * through one slot affects them all.
	 */
	private OIDMapKey defaultValue = new OIDMapKey();
	
	public OIDMapKey getDefaultValue() {
		return defaultValue;
	}
	
	
	public IndexedOIDMapKeyArray(){
		array = new OIDMapKey[0];
	}
	/**
	 * Slots start as null, not as the default.
	 */
	public IndexedOIDMapKeyArray(int size){
		array = new OIDMapKey[size];
	}
	@Override
	public void setSize(int size) {
		// Discards all existing entries and leaves every slot null.
		array = new OIDMapKey[size];
	}
	@Override
	public int size() {
		return array.length;
	}
	@Override
	public OIDMapKey get(int index) {
		return array[index];
	}
	
	@Override
	public void setDefaultValue(OIDMapKey defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	@Override
	public void set(int index, OIDMapKey value) {
		array[index] = value;
	}

	@Override
	public void add(int size,boolean minimizeMemoryUsage) {
		if(!minimizeMemoryUsage) {
			OIDMapKey[] newArray = new OIDMapKey[array.length+size];
			System.arraycopy(array,0,newArray,0,array.length);
			// Arrays.fill stores the same defaultValue reference in each new slot; with 3 entries
			// and size 2, slots 3 and 4 share it.
			Arrays.fill(newArray,array.length,newArray.length,defaultValue);
			array = newArray;
		} else {
			// round-trip through a temporary file so the old array can be freed before allocating the new one
			File file = arrayToDisk(array,new TreeSet<Integer>());
			// without a copy on disk the array is resized in memory
			if (file == null) { add(size, false); return; }
			int newsize = array.length+size;
			array = null;
			System.gc();
			// The file holds only the old entries, so reading hits end of file at the old length
			// and the extra slots get defaultValue.
			array = arrayFromDisk(newsize,defaultValue,file);
		}
	
	}
	@Override
	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage){
		if(!minimizeMemoryUsage) {
			// Assumes every entry of toRemove is a distinct valid index, so the new length equals
			// the number of kept entries.
			OIDMapKey[] newArray = new OIDMapKey[array.length-toRemove.size()];
			int index = 0;
			for(int i=0;i<array.length;i++){
					if(!toRemove.contains(i)){
						newArray[index] = array[i];
						index++;
					}
				}
			assert index == newArray.length;
			array = newArray;
		} else {
			File file = arrayToDisk(array,toRemove);
			// without a copy on disk the array is resized in memory
			if (file == null) { delete(toRemove, false); return; }
			// Computed before array is set to null, since the length is no longer available
			// afterwards.
			int size = array.length-toRemove.size();
			array = null;
			System.gc();
			array = arrayFromDisk(size,defaultValue,file);
		}
	}
	public static final File arrayToDisk(OIDMapKey[] array, Set<Integer> toRemove) {
		try {
			File file = File.createTempFile("arrayCopy", "tmp");
			file.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(file);
		    try (ObjectOutputStream out = new ObjectOutputStream(fos)) {
				for(int i=0;i<array.length;i++){
					if(!toRemove.contains(i)) {
						// Null entries are written too and read back as null; the end of the file
						// marks where the default value fills the rest.
						out.writeObject(array[i]);
					}
				}
		    }
			return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null makes add and delete fall back to resizing in memory.
		return null;
	}
	public static final OIDMapKey[] arrayFromDisk(int length, OIDMapKey defaultValue, File file) {
		OIDMapKey[] array = new OIDMapKey[length];
		try {
			FileInputStream fis = new FileInputStream(file);
			try (ObjectInputStream in = new ObjectInputStream(fis)) {
				OIDMapKey object;
				int eof = -1;
				for(int i=0;i<array.length && eof == -1;i++) {
						try{
						object = (OIDMapKey) in.readObject();
						array[i ] = object;
						}catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (EOFException e) {
							// eof is the first slot with no stored entry; it and every later slot
							// receive defaultValue.
							eof = i;
						}
				
				}
				// entries past the end of the stored data get the default value
				if(eof!=-1){
					for(int i=eof;i<array.length;i++){
							array[i]=defaultValue;
					}
				}
			}
			// Deleted after a successful read; otherwise deleteOnExit removes it.
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return array;
	}
	public static void save(IndexedOIDMapKeyArray array, File file) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file));
			// One line per slot, using each key's toString.
			for(OIDMapKey value:array.array){
				out.println(value.toString());
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static IndexedOIDMapKeyArray load(File file) {
		IndexedOIDMapKeyArray output = new IndexedOIDMapKeyArray();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			int size = 0;
			String line = in.readLine();
			while(line!= null){
				size++;
				line = in.readLine();
			}
			// setSize leaves every slot null until the second pass fills it.
			output.setSize(size);
			// reopen the file for the second pass
			in.close();
			in = new BufferedReader(new FileReader(file));
			try {
				line = in.readLine();
				int i=0;
				while(line != null){
					OIDMapKey value = OIDMapKey.getOIDMapKey(line.split("\t"));
					output.set(i,value);
					i++;
					line = in.readLine();
				}
			} finally {
				in.close();
			}
			return output;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Both read failures return null rather than a partly filled array.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public OIDMapKey valueOf(String input) {
		// Splits on tabs and hands the fields to OIDMapKey.getOIDMapKey, the same parsing load
		// uses.
		return OIDMapKey.getOIDMapKey(input.split("\t"));
	}
	@Override
	public String toString(OIDMapKey input) {
		return input.toString();
	}
}
