/*
 * List of OIDMapKey values with a tab-separated text form. toString joins each key's text with
 * tabs, and the String constructor rebuilds keys from consecutive pairs of tab fields.
 */
package org.syritro.defaultbundle;

import java.util.ArrayList;
import java.util.Arrays;

import org.syritro.mapdb.OIDMapKey;

public class OIDMapKeyList extends ArrayList<OIDMapKey>{
	public String toString(){
		String output="";
		for(OIDMapKey item:this){
			output+="\t"+item.toString();
		}
		if(output.length()>0)
			return output.substring(1);
		return "";
	}
	public OIDMapKeyList(){
		super();
	}
	public OIDMapKeyList(OIDMapKeyList input){
		super();
		addAll(input);
	}
	public OIDMapKeyList(String input){
		super();
		String[] tabs=input.split("\t");
		// Reads fields two at a time and ignores a trailing odd field, so four fields give two
		// keys and five still give two.
		for(int i=0;i+1<tabs.length;i=i+2){
			String[] item=Arrays.copyOfRange(tabs, i, i+2);
			OIDMapKey mapKey=OIDMapKey.getOIDMapKey(item);
			add(mapKey);
		}
	}
}
