/*
 * Saves and loads a VisibleIndex as text through IndexedArrayHandler, covering only the node
 * flags; edge flags are neither written nor read. Static helpers also write and read an
 * integer-to-boolean map as tab-separated lines.
 */
package org.syritro.defaultbundle;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.syritro.graph.data.Data;
import org.syritro.graph.data.DataHandler;
import org.syritro.osgi.BundledService;
import org.osgi.framework.Version;

public class VisibleIndexHandler implements DataHandler<VisibleIndex> {
	
	public static final String SERVICE_NAME = VisibleIndexHandler.class.getName();
	public static final String VISIBLE_FILE_NAME = ".visible";
	public static final String PARENT_VISIBLE_FILE_NAME = ".parent.visible";
	
	@Override
	public VisibleIndex loadData(InputStream inputStream ) {
		VisibleIndex visibleIndex = new VisibleIndex();
		BufferedReader in = new BufferedReader( new InputStreamReader( inputStream ) );
		try {
			String line = in.readLine();
			// Reads to the end of the stream and loads node flags after each line that matches the
			// visible header; an IOException is printed and whatever was read so far is returned.
			while ( line != null ){
				if ( IndexedArrayHandler.equals( line, "visible" )){
					IndexedArrayHandler.load( visibleIndex.visible, in );
				}
					
				line = in.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return visibleIndex;
	}


	@Override 
	public void saveData(OutputStream outputStream, VisibleIndex graphData ) {
		// The writer is flushed but not closed, so the caller's stream stays open.
		PrintWriter out = new PrintWriter(outputStream);
		IndexedArrayHandler.save( graphData.visible, "visible", out );
		out.flush();
	}

	public static void saveMap( Map<Integer, Boolean> array, PrintWriter out ){
		Iterator<Map.Entry<Integer, Boolean>> iterator = array.entrySet().iterator();
		while (iterator.hasNext()){
			Map.Entry<Integer, Boolean> entry = iterator.next();
			

		    // One entry per line, e.g. key 3 with value true is written as 3, a tab, then true.
		    out.println( entry.getKey() + "\t" + entry.getValue() );
		}
	}
	
	public static Map<Integer, Boolean> loadMap( InputStream inputStream ){
		Map<Integer, Boolean>output = new TreeMap<Integer, Boolean>(); 
		try {

			int index;
			boolean value;

			BufferedReader in = new BufferedReader( new InputStreamReader( inputStream ) );
			
			String line;
			String column[];
			line = in.readLine();
			
			while ( line != null ){
				// Each line must hold a number, a tab and a value: a line without a tab throws
				// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException,
				// and neither is caught here. Any value other than true, in any letter case, reads
				// as false.
				column = line.split("\t");
				index = Integer.valueOf( column[0] );
		        value = Boolean.valueOf( column[1] );
		        output.put( index, value );
		        line = in.readLine();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A read failure returns null, while a FileNotFoundException is caught by the earlier
			// clause and the map read so far is returned.
			e.printStackTrace();
			return null;
		}
		
		return output;
	}

	@Override
	public Version getMinimumVersion() {
		return new Version(1,0,0);
	}

	@Override
	public BundledService<? extends DataHandler<? extends Data>> currentDataHandler() {
		return null;
	}
	
}
