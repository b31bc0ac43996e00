/*
 * Writes and reads an IndexedArray as a text section: a header line, the size, one converted value
 * per line, then a separator line. load expects the reader to sit just after the header, which
 * callers find with equals.
 */
package org.syritro.defaultbundle;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class IndexedArrayHandler {

	public static <K> void save(IndexedArray<K> array, String header, OutputStream outputStream) {
		PrintWriter out = new PrintWriter(outputStream);
		save(array, header, out);
		out.flush();
	}
	
	public static String getHeader(String input) {
		return ((char)1)+input;
	}
	
	public static String getSeparator() {
		return ((char)28)+"";
	}
	
	public static <K> void save(IndexedArray<K> array, String header, PrintWriter out) {
		out.println(getHeader(header));
		// The size goes first so that load can allocate the array before reading any value.
		out.println(array.size());
		for(int i = 0; i<array.size(); i++) {
			out.println(array.toString(array.get(i)));
		}
		out.println(getSeparator());
	}
	
	public static boolean equals(String line, String header) {
		return line.equals(getHeader(header));
	}
	
	public static <K> void load(IndexedArray<K> array, BufferedReader in) {
		// Now reading first line with size
		try {
			// A missing or non-numeric size line raises NumberFormatException, which is caught
			// below, and the array is left unchanged.
			String sizeLine = in.readLine();
			assert sizeLine != null;
			int size = Integer.valueOf(sizeLine);
			array.setSize(size);
			int i = 0;
			// Reads values until the separator line or the end of the input; a line after the
			// declared size raises an index error.
			for(String line = in.readLine(); (line != null) && !line.equals(getSeparator()); line = in.readLine()) {
				assert line != null : "At index "+i;
				K value = array.valueOf(line);
				// Fewer values than the size leaves the remaining slots as setSize left them.
				array.set(i, value);
				i++;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
