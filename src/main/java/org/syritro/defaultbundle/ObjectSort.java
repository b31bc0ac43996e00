/*
 * Describes one sort: a sorter service, a display key and the argument strings passed to the
 * sorter. It can be built from values, or parsed from a tab-separated line of service name,
 * display key and pipe-separated arguments.
 */
package org.syritro.defaultbundle;

import java.util.Arrays;

import org.syritro.osgi.BundledService;
import org.osgi.framework.BundleContext;

public class ObjectSort {
	final public BundledService<? extends ObjectSorter> bundledObjectSorter;
	final public String[] arguments;
	final public String key;
	public ObjectSort(BundledService<? extends ObjectSorter> bundledObjectSorter,String displayName, String[] arguments){
		this.bundledObjectSorter=bundledObjectSorter;
		this.arguments=arguments;
		this.key=displayName;
	}
	/**
	 * Needs at least three tab fields, so "svc\tName\ta|b" gives key Name and arguments [a, b];
	 * fewer fields throw ArrayIndexOutOfBoundsException.
	 */
	public ObjectSort(BundleContext context,String data){
		String[] column=data.split("\t");
		this.bundledObjectSorter=BundledService.bundledServiceValue(context, column[0]);
		this.key=column[1];
		this.arguments=column[2].split("\\|");
	}
	/**
	 * Compares sorter and arguments only; the display key is ignored, by hashCode too.
	 */
	public boolean equals(Object input){
		if(input instanceof ObjectSort){
			ObjectSort objectSort=(ObjectSort)input;
			if(bundledObjectSorter.equals(objectSort.bundledObjectSorter)){
				if(arguments.length!=objectSort.arguments.length)
					return false;
				for(int i=0;i<arguments.length;i++){
					if(!arguments[i].equals(objectSort.arguments[i]))
						return false;
				}
				return true;
			}
			return false;
		}
		return false;
	}
	public int hashCode(){
		// Arrays.hashCode follows the same element-by-element comparison as equals, so equal sorts
		// get equal hashes.
		return bundledObjectSorter.hashCode()*31+Arrays.hashCode(arguments);
	}
}
