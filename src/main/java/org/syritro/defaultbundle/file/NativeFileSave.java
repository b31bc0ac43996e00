/*
 * Writes a workspace graph into the zipped native archive that NativeFileHandler reads back. save
 * opens one zip stream and writes fixed entries in order: the DEX graph, the name, the subset
 * hierarchy, the data key listing, the dependency table, and the log and notes files. It then
 * writes one <key>.data entry per data key. Each write helper wraps the shared zip stream in a
 * PrintWriter that it flushes but never closes, so the stream stays open for the next entry.
 * fileName normalises a chosen path to the .n3e extension.
 */
package org.syritro.defaultbundle.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.syritro.graph.data.BundledData;
import org.syritro.workspace.WorkspaceGraph;
import org.syritro.workspace.WorkspaceService;

public class NativeFileSave {
	/**
	 * Emits one tab-separated line per parent/child pair: parent key, child key, the parent's
	 * position in the child's parent list and the child's position in the parent's child list.
	 */
	public void writeDependency(OutputStream outputStream, WorkspaceGraph workspaceGraph){			
		PrintWriter out = new PrintWriter(outputStream);
		
		for (String parent : workspaceGraph.getDependencyCollection().getAllParents()){
			List<String> children = workspaceGraph.getDependencyCollection().getChildren(parent);
			for (String child : children){
				int parentIndex = workspaceGraph.getDependencyCollection().getParents(child).indexOf(parent);
				int childIndex = workspaceGraph.getDependencyCollection().getChildren(parent).indexOf(child);
				
				out.println(parent + "\t" + child + "\t" + parentIndex + "\t" + childIndex);
			}
		}
		
		// Flushing pushes buffered text into the current zip entry before save calls closeEntry.
		// Closing the writer would also close the archive stream.
		out.flush();
	}
	
	public void writeData(OutputStream outputStream, WorkspaceGraph workspaceGraph){
		PrintWriter out = new PrintWriter(outputStream);
		
		for (String key : workspaceGraph.getDataCollection().getDataKeys()){
			BundledData<?> data = workspaceGraph.getDataCollection().getBundledData(key);
			
			// The handler's string form is what the loader later parses back into a service
			// description.
			out.println(key + "\t" + data.getDataHandler());
		}
		
		out.flush();
	}
	
	public void writeName(OutputStream outputStream, WorkspaceGraph workspaceGraph){
		PrintWriter out = new PrintWriter(outputStream);

		// The graph's toString supplies the single name line.
		out.println(workspaceGraph.toString());
		
		out.flush();
	}
	
	/**
	 * Copies a text file line by line. A missing or unreadable file is printed to standard error,
	 * and the entry keeps whatever lines were already written.
	 */
	private void writeFile(OutputStream outputStream, File file){
		PrintWriter out = new PrintWriter(outputStream);
		
	    BufferedReader in;
			try {
				in = new BufferedReader(new FileReader(file));
			
				String line = in.readLine();
				while (line != null){
				 out.println(line);
				 line = in.readLine();
			 }
				
		    in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    out.flush();
	}
	
	public void writeHierarchy(OutputStream outputStream, WorkspaceGraph workspaceGraph){
		PrintWriter out = new PrintWriter(outputStream);
		
		for (Iterator<Long> i = workspaceGraph.getGraphHierarchy().getGraphSubsetOidIterator(); i.hasNext();){
			Long parent = i.next();
			// parent:<oid> opens a group and each following bare oid is a child, which is the form
			// the loader splits on a colon.
			out.println("parent:" + parent);
			Set<Long> children = workspaceGraph.getGraphHierarchy().getChildren(parent);
			for (Long child : children)
				out.println(child);
		}
		
		out.flush();
	}
	
	public void save(WorkspaceService workspace, WorkspaceGraph workspaceGraph, File file) throws Exception{
		try (ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(file))) {
			
			// The DEX entry comes first because the loader builds the graph from it, and later
			// entries are applied to that graph.
			outputStream.putNextEntry(new ZipEntry(".dex"));
			workspaceGraph.writeDEX(outputStream);
			outputStream.closeEntry();
			
			outputStream.putNextEntry(new ZipEntry(".name"));
			writeName(outputStream, workspaceGraph);
			outputStream.closeEntry();
			
			outputStream.putNextEntry(new ZipEntry(".hierarchy"));
			writeHierarchy(outputStream, workspaceGraph);
			outputStream.closeEntry();
			
			outputStream.putNextEntry(new ZipEntry(".data"));
			writeData(outputStream, workspaceGraph);
			outputStream.closeEntry();
			
			outputStream.putNextEntry(new ZipEntry(".dependency"));
			writeDependency(outputStream, workspaceGraph);
			outputStream.closeEntry();
			
			outputStream.putNextEntry(new ZipEntry(".log"));
			writeFile(outputStream, workspaceGraph.getLogFile());
			outputStream.closeEntry();
			
			outputStream.putNextEntry(new ZipEntry(".notes"));
			writeFile(outputStream, workspaceGraph.getNotesFile());
			outputStream.closeEntry();
	
			for (String key : workspaceGraph.getDataCollection().getDataKeys()){					
				// Data is staged in a temporary file so each handler writes to a plain stream before
				// the bytes are copied into the archive; data that is not saved fails the save.
				File dataFile = File.createTempFile("n3e.temp." + key, ".data");
				// deleteOnExit removes the temporary file only when the JVM exits, not after the
				// copy.
				dataFile.deleteOnExit();
										
				try (FileOutputStream dataOutputStream = new FileOutputStream(dataFile)) {
					workspaceGraph.getDataCollection().getBundledData(key).saveData(dataOutputStream);
				}
														
				outputStream.putNextEntry(new ZipEntry(key + ".data"));
				saveFile(outputStream, dataFile);
				outputStream.flush();
				outputStream.closeEntry();
			}
		}
	}

	private void saveFile(ZipOutputStream outputStream, File file) throws IOException{
		// Copies in 4 KiB chunks. Only bytesRead bytes of each read are written, so a short final
		// read adds no stale bytes.
		byte[] buffer = new byte[1024 * 4];
		int bytesRead;
		try (FileInputStream in = new FileInputStream(file)) {
			while ((bytesRead = in.read(buffer)) != -1)
				outputStream.write(buffer, 0, bytesRead);
		}
	}
	
	public String fileName(String fileName){
		// For example, graph gives graph.n3e, graph. gives graph.n3e, and graph.n3e is returned
		// unchanged.
		if (!fileName.endsWith(".n3e")){
			if (fileName.endsWith("."))
				fileName = fileName.substring(0, fileName.length() - 1);
			fileName += ".n3e";
		}
		return fileName;
	}
}
