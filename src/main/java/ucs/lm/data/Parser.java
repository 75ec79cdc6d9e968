/*
 * Parses a loose JSON-like text, with unquoted keys and single-quoted values, into nested HashMaps
 * and ArrayLists. A regex finds the structural tokens. A stack of open containers, together with
 * the current container o, decides where each key and value goes, and flag records whether a key
 * is waiting for its value. Apostrophes are counted so that colons and commas inside quoted text
 * are not taken as separators. The returned map is the first object opened.
 */
package ucs.lm.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ucs.lm.form.common.LM;

public class Parser {

	/**
	 * Only VALUE_FLAG is ever tested; the other bits just record the kind of the last token.
	 */
	private static int VALUE_FLAG	= 0x00000001;
	private static int OBJECT_FLAG  = 0x00000002;
	private static int ARRAY_FLAG   = 0x00000004;
	private static int REF_FLAG     = 0x00000008;
	private static int START_FLAG   = 0x00000100;
	private static int FINISH_FLAG  = 0x00000200;
	
	@SuppressWarnings("unchecked")
	public static Map<String,Object> parse(String data) {
	    // "}," and "]," are matched as single tokens, so a comma right after a closing bracket
	    // does not also run the comma branch.
	    String patternStr = "(:)|(,)|(\\{)|(\\},?)|(\\[)|(\\],?)|(')";

	    Pattern pattern = Pattern.compile(patternStr);
	    Matcher matcher = pattern.matcher(data);

	    int flag = 0;
	    
	    String valueName = null;
	    String value = null;
	    int vstart = 0;
	    
	    Stack<Object> stack = new Stack<Object>(); 
	    Object o = null;
	    Map<String,Object> result = null;
	    
	    int aposCnt = 0;

	    while (matcher.find()) {
	    	int start = matcher.start();	// first char of the match
	    	int end = matcher.end();		// index just past the last char of the match
	    	String match = data.substring(start, end);
	    	if(match.equals("{")){
	    		Map<String,Object> map = new HashMap<String, Object>();
	    		// A waiting key means this object is that key's value; inside an array the object
	    		// is instead added to the list when its "}" is reached.
	    		if((flag&VALUE_FLAG)!=0){
	    			((Map<String,Object>)o).put(valueName.trim(), map);
	    		}
	    		o = map;
	    		if(stack.size() == 0){
	    			result = (Map<String,Object>)o;	    			
	    		}
	    		stack.push(o);
	    		
	    		flag = OBJECT_FLAG|START_FLAG;
	    		vstart = end;
	    	} else
	    	if(match.equals("[")){
	    		List<Object> list = new ArrayList<Object>();
	    		((Map<String,Object>)o).put(valueName.trim(), list);
	    		o = list;
	    		stack.push(o);
	    		
	    		flag = ARRAY_FLAG|START_FLAG;
	    		vstart = end;
	    	} else
	    	if(match.startsWith("}")){
	    		if((flag&VALUE_FLAG)!=0){
	    			value = data.substring(vstart, start);
	    			((Map<String,Object>)o).put(valueName.trim(), getValue(value));
	    			flag = OBJECT_FLAG|FINISH_FLAG;
	    		} else {
		    		flag = OBJECT_FLAG|REF_FLAG|FINISH_FLAG;	    			
	    		}
	    		o = stack.pop();
	    		
	    		// After the pop, the enclosing container becomes current. A list parent also
	    		// receives the finished object, while a map parent already holds it from the "{"
	    		// step.
	    		if(stack.size()>0){
	    			Object root = stack.peek();
	    			if(root instanceof List){
	    				((List<Object>)root).add(o);
	    			}
	    			o = root;
	    		}

	    		vstart = end;
	    		aposCnt = 0;
	    	} else
	    	if(match.startsWith("]")){
	    		if((flag&VALUE_FLAG)!=0){
		    		flag = ARRAY_FLAG|FINISH_FLAG;
	    		} else {
		    		flag = ARRAY_FLAG|REF_FLAG|FINISH_FLAG;
	    		}
	    		stack.pop();
	    		o = stack.peek();
	    		
	    		vstart = end;
	    		aposCnt = 0;
	    	} else 
	    	if(match.equals(":")){
	    		// An odd apostrophe count means the colon is inside a quoted value, so it is kept
	    		// as text.
	    		if((aposCnt&1)==0){
	    			flag = VALUE_FLAG|START_FLAG;
	    			valueName = data.substring(vstart, start);
	    			vstart = end;
	    		}
	    	} else
	    	if(match.equals(",")){
	    		if((aposCnt&1)==0){
		    		if((flag&VALUE_FLAG)!=0){
		    			value = data.substring(vstart, start);
		    			((Map<String,Object>)o).put(valueName.trim(), getValue(value));
		    			flag = VALUE_FLAG | FINISH_FLAG;
		    		} else{
			    		flag = REF_FLAG | FINISH_FLAG;	    			
		    		}
		    		
		    		vstart = end;
		    		aposCnt = 0;
	    		}
	    	} else
	    	if(match.equals("'")){
	    		aposCnt++;
	    	}
	    }
	    return result;
	}
	
	/**
	 * Strips surrounding quotes, then turns integer text into an Integer, so "'4'" gives 4; any
	 * other text goes through LM.decodeSpecialChars.
	 */
	private static Object getValue(String s){
		s = s.trim();
		if(s.startsWith("'") && s.endsWith("'")){
			s = s.substring(1,s.length()-1);
		}
		try{
			return Integer.parseInt(s);
		} catch(Exception e){
			 return LM.decodeSpecialChars(s);
		}
	}
	
	/**
	 * Parsing this gives {identifier=id, label=name, items=[{id=4, name=Afghanistan, type=0,
	 * children=[]}]}, with id and type as Integers and map order unspecified.
	 */
	private final static  String testStr = "{identifier:'id',label:'name',items:[{id:'4',name:'Afghanistan',type:'0',children:[]}]}";
	public static void main(String[] args) {
		System.out.println(Parser.parse(testStr));
	}

}
