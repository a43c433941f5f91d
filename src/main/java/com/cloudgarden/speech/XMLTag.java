package com.cloudgarden.speech;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.speech.synthesis.JSMLException;

/**  A simple (not efficient) XML parser - does not do DTD
 * Used for parsing JSMLs
 * 
 */


class XMLTag {

	// physical representation
	protected XMLTag nextSibling = null;
	protected XMLTag firstChild = null;
	protected String name = null;
	protected String contents = "";
	
	protected int depth;
	protected java.util.Hashtable qualifiers;

	protected boolean empty = false;
	protected boolean comment = false;
	
	/**
	 * Shared by every tag. PROS conversion updates them until the tag closes, and pause lengths
	 * read rate.
	 */
	public static float 
		rate = 200,    // words per minute
		pitch = 140,  //hertz
		volume = 1;   // fraction of the full volume
	
	private static java.util.Hashtable bookmarks = new java.util.Hashtable(); // maps bookmark numbers to mark names
	private static int currentMark = 10; // number to start with
	private static final boolean DEBUG = false;
	
    // set in setSapiVersion()
    private String openSym = null;
    private String openSym2 = null;
    private String closeSym = null;
    private String closeSym2 = null;
	
	public XMLTag() {
	}
	
	public XMLTag(String name, String qual, String val) {
		this.name = name;
		this.qualifiers = new java.util.Hashtable();
		qualifiers.put(qual, val);
		empty = false;
	}
	
    private int sapiVersion = -1;
    
    private boolean sapi4() { return sapiVersion == 4; }
    private boolean sapi5() { return sapiVersion == 5; }
    
    
    public int getSapiVersion() { return sapiVersion; }
    /**
     * SAPI 4 control tags use a backslash on both sides; any other version uses XML symbols.
     */
    public void setSapiVersion(int ver) { 
        sapiVersion = ver; 
        if (sapi4()) {
            closeSym2 = "\\";
            closeSym = "\\";
            openSym2 = "\\";
            openSym = "\\";

        } else {
            openSym = "<";
            openSym2 = "</"; 
            closeSym = ">";
            closeSym2 = "/>";
        }
    }

	public XMLTag getFirstChild() { return firstChild; }
	public void setFirstChild(XMLTag tag) {  firstChild = tag; } 
	public void setNextSibling(XMLTag tag) {  nextSibling = tag; } 
	public boolean isEmpty() { return empty; }
	public void setEmpty(boolean emp) { empty = emp; } 
	public boolean isComment() { return comment; } 


	public void setName(String name) { 
		this.name = name; 

	}
	public String getName() { return name; }

	public void setContents(String c) { 
		// Every assignment, including "", passes through MSEngine.convertText.
		c = MSEngine.convertText(c);
		contents = c;		
	}
	
	public String getContents() { return contents; }

	public void setQualifier(String name, String val) { 
		if (qualifiers == null) {
			qualifiers = new java.util.Hashtable();
		}
		qualifiers.put(name, val); 
	}
	
	public void removeQualifier(String name) { 
		if (qualifiers == null) return;
		qualifiers.remove(name); 
	}

	public String getQualifier(String name) {	
		if (qualifiers == null) return null;
		return (String)qualifiers.get(name); 
	}
	
	/**
	 * Order follows Hashtable enumeration, so the order of attributes in the output is not fixed.
	 */
	public String[] getQualifierNames() {	
		if (qualifiers == null) return new String[0];
		String[] names = new String[qualifiers.size()];
		Enumeration en = qualifiers.keys();
		int i = 0;
		while (en.hasMoreElements()) names[i++] = (String)	en.nextElement();
		return names; 
	}

	private java.util.Hashtable getQualifiers() {
		return qualifiers;
	}
	
	private void setQualifiers (java.util.Hashtable q) {
		qualifiers = q;
	}
	
	/**
	 * Tag names and qualifier names are upper-cased and quotes are stripped from values. A
	 * qualifier without exactly one "=" outside quotes is dropped.
	 */
	private void setNameQuals(String str) {
		if (str == null) return;
		if (str.startsWith("!--") && str.endsWith("--")) {
			comment = true;
			name = "COMMENT";
			setContents(str.substring(3, str.length() - 2));
			return;
		} 
		// A trailing "/" marks an empty tag with no closing tag to look for.
		if (str.endsWith("/")) {
			empty = true;
			str = str.substring(0, str.length() -1);   // chop off the "/"			
		}
		String[] parts = com.cloudgarden.speech.Utils.split(" ", str, "\""); // these are whitespace-separated except for quoted strings
		name = parts[0].toUpperCase(); 
				
		if (parts.length > 1 && qualifiers == null) {
			qualifiers = new Hashtable();
		}
		for(int i = 1; i < parts.length; i++) {
			if (parts[i] == null || parts[i] == "") continue;
			// a quoted value could conceivably have an "=" in it
			String[] pair = 	com.cloudgarden.speech.Utils.split("=", parts[i], "\"") ;
			if (pair.length == 2) { 
				qualifiers.put(pair[0].toUpperCase(), com.cloudgarden.speech.Utils.replace(pair[1],"\"", ""));					
			} 
		}
	}

	public String toString() {
		if (openSym == null) setSapiVersion(sapiVersion); // not converted yet: XML symbols
		String pad1 = "";
		for (int i = 1; i < depth; i++) pad1 += "   ";
		
		String str = pad1, pad2 = pad1 + "   ";
		String[] keys;
		int i;
		
		if (name != null) {
			str += 	openSym + name;
			keys = getQualifierNames();
			for (i = 0; i < keys.length; i++) {
				str += " " + keys[i] + "=\"" +	getQualifier(keys[i]) + "\"";
			}			
			str += ">";
			if (contents != "") { str += "\n" + pad2 + contents; }
		} else {
			str += contents;
		}
		if (firstChild != null) str += "\n" + firstChild.toString();
		if (name != null) str += "\n" + pad1 + openSym2 + name + closeSym;
		if(nextSibling != null) str += "\n" +  nextSibling.toString();
		
		return str;
	}
	/**
	 * Flattens whitespace and spacing around "=", "<" and ">" so that parse can find tags with
	 * plain indexOf calls, then wraps the text in <jsml> so there is a single root.
	 */
	public void fillTree(String xml) throws JSMLException {	
		// find all spaces and replace with one space in order to make parser 
		// easier, also make all XML on one line
		xml = com.cloudgarden.speech.Utils.replace(xml, "\n", " ");
		xml = com.cloudgarden.speech.Utils.replace(xml, "\r", " ");
		xml = com.cloudgarden.speech.Utils.replace(xml, "\t", " ");
		xml = com.cloudgarden.speech.Utils.replace(xml, "  ", " ");
	
		// also bring the "=" to the key
		xml = com.cloudgarden.speech.Utils.replace(xml, " =", "=");
		xml = com.cloudgarden.speech.Utils.replace(xml, "= ", "=");
		// also clean up the left side of an element
		xml = com.cloudgarden.speech.Utils.replace(xml, "< ", "<");
		xml = com.cloudgarden.speech.Utils.replace(xml, "</ ", "</");
		// also clean up the right side of an element
		xml = com.cloudgarden.speech.Utils.replace(xml, " >", ">");
	
		// also bring adjacent elements together
		xml = com.cloudgarden.speech.Utils.replace(xml, "> <", "><");
		
		if (xml.endsWith(" ")) 
			xml = xml.substring(0, xml.length() -1);
		
		String xmll = xml.toLowerCase();
		if (!xmll.startsWith("<jsml>")) xml = "<jsml>" + xml;
		if (!xmll.endsWith("</jsml>")) xml += "</jsml>";

		// Depth 1 gives the root no indentation in toString.
		parse(xml, 1);
	}
	/**
	 * Parses one node from the front of xml, then its children and siblings by recursion. Returns
	 * null once the input is used up, or the rest of the input starting at a "</" so the enclosing
	 * call can match its own closing tag.
	 */
	public  String parse(String xml, int depth) throws JSMLException {
		this.depth = depth;
		int start, end, len = xml.length();
		String closeName;
		if (xml.startsWith("</")) {
			throw new JSMLException("Incorrect nesting near\n" + xml.substring(0, Math.min(len, 40)));
		}
		start = xml.indexOf("<");
		end = xml.indexOf(">");
		if (xml.startsWith("<!--")) {
			// For a comment, end points at the ">" of "-->", so substring(start+1, end) yields
			// "!--text--", which setNameQuals recognises.
			end = xml.indexOf("-->") +2;
		}
		if (start == -1 || end == -1) {
			throw new JSMLException("Tag not closed near\n" + xml.substring(0, Math.min(len, 40)));
		}
		// Text before the first tag becomes this name-less node's contents, and the tag after it
		// starts a new sibling.
		if (start != 0) {
			setContents(xml.substring(0, start));
			xml = xml.substring(start);
			if (xml.startsWith("</")) {  // end of this contents and elem
				return xml;
			}
			nextSibling = new com.cloudgarden.speech.XMLTag();
			return nextSibling.parse(xml, depth);
		} 
		setNameQuals(xml.substring(start+1, end));
		if (!isEmpty() && !isComment()) {
			xml = xml.substring(end +1);
	
			len = xml.length();
			start = xml.indexOf("<");
			end = xml.indexOf(">");
			if (start == -1 || end == -1) {
				throw new JSMLException("Tag not closed near\n" + xml.substring(0, Math.min(len, 40)));
			}
			closeName = xml.substring(start+1, end); 
			if (closeName.equalsIgnoreCase("/" + name)) {
				// closing immediately
				setContents(xml.substring(0, start)); //content
				
				// More input after the closing tag means the next node at the same depth follows.
				if (len != end + 1) {
					xml = xml.substring(end + 1);	
					if (xml.startsWith("</")) return xml; // end of the elements contents and elem
					nextSibling = new com.cloudgarden.speech.XMLTag();
					return nextSibling.parse(xml, depth);
				} else return null;
			} 
				
			// must have an opener or child
			firstChild = new com.cloudgarden.speech.XMLTag();
			// The child chain hands back the input from the first unmatched "</", which has to be
			// this node's own closing tag.
			xml = firstChild.parse(xml, depth +1);
			len = xml.length();
			start = xml.indexOf("<");
			end = xml.indexOf(">");
			closeName = xml.substring(start+1, end); 
			if (closeName.equalsIgnoreCase("/" + name)) {
				if (end +1 != len) {
					xml = xml.substring(end + 1);
					if (xml.startsWith("</")) return xml; // end of the elements contents and elem
					nextSibling = new com.cloudgarden.speech.XMLTag();
					return nextSibling.parse(xml, depth);
				} else return null;
			} else {
				throw new JSMLException("Tag '" + name + 
								 "'not closed near\n" + xml.substring(0, Math.min(len, 40)));
			}
		} 
		// this is an empty tag or a comment, already closed
		if (len != end +1) {
			xml = xml.substring(end + 1);
			if (xml.startsWith("</")) return xml; // end of the elements contents and elem
			nextSibling = new com.cloudgarden.speech.XMLTag();
			return nextSibling.parse(xml, depth);
		} else return null;
	}

	/**
	 * Numbers are shared by every tag, start at 11 and are never reused.
	 */
	private static synchronized int makeNextBookmark(String name) { 
		currentMark++;
		bookmarks.put(new Integer(currentMark), name);
		return currentMark; 
	}
	
	public static String getBookmarkName(int nMark) {
		// Gives the mark name for a SAPI 4 bookmark number from makeNextBookmark, or null for a
		// number never issued.
		return  (String)bookmarks.get(new Integer(nMark));	
	} 
	
	/**
	 * Rewrites this node and its subtree in place (names, qualifiers, contents), so a later call
	 * on the same tree starts from the translated names.
	 */
	public  String toMicrosoftSAPI(int sapiVersion) throws JSMLException {
        
        setSapiVersion(sapiVersion);
		String str = "", mark;
		
		// handle a mark if there is one
		if ((mark = getQualifier("MARK")) != null) {
            if (sapi4()) {
                int nMark = makeNextBookmark(mark);
                mark = " \\Mrk=" + nMark + "\\ ";
            } else {
                mark = "<BOOKMARK MARK=\"" + mark + "\"/>";
            }
		} else mark = "";

		name = nameTranslate(name);
		removeQualifier("MARK");
		
		if (name != null) {   // if not, the tag has no SAPI equivalent and only its contents are kept below
			// Each remaining PROS qualifier becomes one nested tag, in Hashtable key order. The
			// original children and contents move under the innermost one, and this node takes on
			// the outermost tag's name, qualifiers and first child.
			if (name.equals("PROS")) { // special stuff for prosody conversion
				removeQualifier("RANGE");  // no equivalent
				String keys[];
				keys = getQualifierNames();
				
				if (keys != null && keys.length > 0) {
					XMLTag head = replaceProsTag(keys[0], getQualifier(keys[0]));
					XMLTag next = head, child;
					for (int i = 1; i < keys.length; i++) {
						child = replaceProsTag(keys[i], getQualifier(keys[i]));
						next.setFirstChild(child);
						next = child;
					}
					if (firstChild == null || firstChild.getContents().equals("")) { // no child text, put the mark before own contents
						setContents(mark + contents);
					} else { // prepend the mark to the child's text
						firstChild.setContents(mark + firstChild.getContents());
					}
					// The original children now hang under the innermost replacement tag.
					next.setFirstChild(firstChild);
					
					next.setContents(contents);
									
					// replace the tag with the first of the above
					setContents(head.getContents());
					firstChild = head.getFirstChild();
					name = head.getName();
					setQualifiers(head.getQualifiers());
				} else str += mark; // no replacement tag to carry the mark
			} else {  //everything else flows down here
				handleEngine();
				handleSilence();
				handleSayas();
				str += mark;
			}
			if (!isComment()) {
				// A SUB replacement sets name to null, so only its text is written here and no
				// closing tag follows.
				if (name != null && !name.equals("")) { // the JSML envelope gets name = "" in SAPI 4
					str += openSym + name;
					// the LEVEL qualifier is not passed on for emphasis
					if (name.equals("EMPH") || name.equals("Emp")) removeQualifier("LEVEL");
					String[] keys = getQualifierNames();
					
					for (int i = 0; i < keys.length; i++) {
						// In SAPI 4 the key "=" is written straight after the tag name, e.g. Pau
						// with "=" 300 gives \Pau=300\.
						if (sapi5()) str += " " + keys[i] + "=\"" +	getQualifier(keys[i]) + "\"";
						else if (keys[i].equals("=")) str += "=" + getQualifier(keys[i]);
						else if (keys[i].equals("=\"")) str += "=\"" + getQualifier(keys[i]) + "\"";
						else str += " " + keys[i] + "=\"" +	getQualifier(keys[i]) + "\"";
					}
					if (isEmpty()) {
						// An empty EMPH wraps the first word of the next sibling's text. That text
						// is cleared from the sibling so it is not spoken twice.
						if (name.equals("EMPH")) {
							// an empty emphasis tag is applied to the
							// first word of the next sibling's text
							if (nextSibling != null && !nextSibling.getContents().equals("")) {
								String c = nextSibling.getContents();
								int sp;
								if ((sp = c.indexOf(" ")) == -1) {
									if (sapi5()) str += ">" + c + "</EMPH>";
									else str += "\\" + c;
								}
								else {
									if (sapi5()) str += ">" + c.substring(0, sp) + "</EMPH>" + c.substring(sp);
									else str += "\\" + c.substring(0, sp) + c.substring(sp);
								}
								nextSibling.setContents("");
							} else str += closeSym2; // no word follows to emphasize
							
						} else {
							str += closeSym2;  // will be set to \ in sapi4 or /> otherwise
						}
					} 
					else { 
						str += closeSym; 
					}
					if (contents != "") {str += " " +  contents;} 
				} else {
					str +=  contents;
				}
			}
		} else { // tag without SAPI equivalent: only mark and contents
			str += mark +  contents;
		}
		if (firstChild != null) { 
			str += " " + firstChild.toMicrosoftSAPI(getSapiVersion());
		}
		// SAPI 4 has no closing tags, so after a prosody tag the defaults are written back instead
		// (Vol 0xffff is the top of the 65535 scale above).
		if (name != null && !isEmpty() && !isComment() && !name.equals("")) {
			if (sapi5()) str += " " + openSym2 + name + closeSym;
			else {
				// restore the defaults after a SAPI 4 prosody tag
				if (name.equals("Pit")) str += " \\Pit=140\\ ";
				if (name.equals("Vol")) str += " \\Vol=0xffff\\ ";
				if (name.equals("Spd")) str += " \\Spd=200\\ ";
			}
			// the shared values go back to the defaults once a prosody tag closes
			if (name.equals("Pit") || name.equals("PITCH")) pitch = 140;
			if (name.equals("Vol") || name.equals("VOLUME")) volume = 1;
			if (name.equals("Spd") || name.equals("RATE")) rate = 200;
		}
		if(nextSibling != null) str += " " +  nextSibling.toMicrosoftSAPI(getSapiVersion());
		return str;
	}
	
	private void handleSayas() throws JSMLException {
		if (name.equals("SAYAS")) {
			String cls = getQualifier("CLASS");
			String sub = getQualifier("SUB");
			String phon = getQualifier("PHON");
			String context = "CONTEXT";
			String id = "ID";
			if (sapi4()) {
				context = "Ctx";
				id = "=";  // kludge - serialized as "=value" directly after the tag name
			}
			if (cls != null) {
				if (cls.equalsIgnoreCase("LITERAL")) {
					if (sapi4()) setName("RmS");
					else setName("SPELL");
				} else if (cls.equalsIgnoreCase("DATE")) {
					setName(context);
					setQualifier(id, "date_mdy");
				}
				else if (cls.equalsIgnoreCase("TIME")) {
					setName(context);
					setQualifier(id, "time");
				}
				else if (cls.equalsIgnoreCase("DIGITS")) {
					setName(context);
					if (sapi5()) setQualifier(id, "number_digit");
					else setQualifier(id, "Numbers");
				}
				else if (cls.equalsIgnoreCase("NUMBER")) {
					setName(context);
					if (sapi5()) setQualifier(id, "number_cardinal");
					else setQualifier(id, "Numbers");
				}
				
				removeQualifier("CLASS");
			} else if (sub != null) {
				setName(null);
				setContents(sub);
				removeQualifier("SUB");
			} else if (phon != null) { 
                if (sapi4()) {
                    setName("Prn");
                    // The SAPI 4 pronunciation is carried in the "=" qualifier together with the
                    // original text, so own contents are cleared.
                    setQualifier("=", getContents() + "=" + phon + "\\ " + getContents() + " \\Prn=" + getContents());
                    setContents("");
                } else {
                    setName("PRON");
                    setQualifier("SYM", phon);
                }
                removeQualifier("PHON");
			} else {
				// A SAYAS tag needs CLASS, SUB or PHON.
				throw new JSMLException("Invalid option for SAYAS clause " + getQualifiers());
			}
		}
	}
	private void handleEngine() {
		if (name.equals("ENGINE")) {
			String engid = getQualifier("ENGID");
			if (engid != null) {
			    if (sapi4()) {
    				setName("Vce");
	    			removeQualifier("ENGID");
					engid = com.cloudgarden.speech.Utils.replace(engid, ";", ","); // SAPI 4 voice attributes are separated by ","
					setQualifier("=", engid);
	    		} else {
	    		    setName("VOICE");
	    			removeQualifier("ENGID");
	    			setQualifier("OPTIONAL", engid);  // ignore if no such voice
	    		}
			}
		}
	}
	/**
	 * Pause length derives from the shared rate, which an enclosing PROS conversion changes. At 200 wpm
	 * SMALL is 300 ms, MEDIUM 1000 ms and LARGE 2000 ms. An unknown SIZE gives 300 ms, and no SIZE
	 * adds no length at all.
	 */
	private void handleSilence() {
		if (name.equals("SILENCE") || name.equals("Pau")) {
			float ms = 0; // means unknown
			String size = getQualifier("SIZE"); // JSML
			if (size != null) {
				if (size.equalsIgnoreCase("SMALL")) {
					ms = (60 * 1000) / rate ; 
				} else if (size.equalsIgnoreCase("MEDIUM")) {
					ms = (200 * 1000) / rate ; 
				} else if (size.equalsIgnoreCase("LARGE")) {
					ms = (400 * 1000) / rate ; 
				} else ms = 300;  // typical clause interval 
			    if (sapi4()) setQualifier("=", "" + (int)ms);
			    else setQualifier("MSEC", "" + (int)ms);
				removeQualifier("SIZE");
			}
		}
	}

	private XMLTag replaceProsTag(String name, String val) {
		boolean 
		percent = false,
		reset = false,
		change = false;
		if (val.startsWith("+") || val.startsWith("-")) change = true;
		if (val.equalsIgnoreCase("RESET")) reset = true;
		if (val.endsWith("%")) {
			percent = true;
			val = val.substring(0, val.length() -1);  //get rid of the trailing % since it will break the float parser
		}
		float fval = 0;
		if (!reset) fval = new Float(val).floatValue();
		if (name.equals("RATE")) {
			if (percent) fval = rate * (1.0f + 0.01f * fval);
			else if (change) fval = rate + fval;
			else if (reset) fval = 200;
			rate = fval;
			if (sapi4()) return new XMLTag("Spd", "=",  "" + (int)fval);
			// SAPI 5 speed scale, e.g. 250 wpm gives 5 and 100 wpm gives -10.
			fval = (fval - 200) / 10; // get to speed domain;
			return new XMLTag("RATE", "ABSSPEED", "" + (int)fval);
		} 
		if (name.equals("VOL")) {
			if (percent) fval = volume * (1.0f + 0.01f * fval);
			else if (change) fval = volume + fval;
			else if (reset) fval = 1;
			volume = fval;
            // Volume is kept as a fraction (RESET gives 1), so LEVEL is a percentage, and SAPI 4
            // scales it to 0..65535. For example 0.5 gives LEVEL 50 or Vol 32767.
            fval = 100 * fval;
			if (sapi4()) return new XMLTag("Vol", "=",  "" + (int)(fval * 65535 / 100));
			return new XMLTag("VOLUME", "LEVEL", "" + (int)fval);
		} 
		if (name.equals("PITCH")) {
			if (percent) fval = pitch * (1.0f + 0.01f * fval);
			else if (change) fval = pitch + fval;
			else if (reset) fval = 140;
			pitch = fval;
			if (sapi4()) return new XMLTag("Pit", "=",  "" + (int)fval);
			// Maps 70..280 Hz onto -10..10, e.g. 140 Hz gives -3 after truncation and 175 Hz gives
			// 0.
			fval = (2 * (fval - 70)) / 21 - 10;
			return new XMLTag("PITCH", "ABSMIDDLE", "" + (int)fval);
		} 
		return null;
	}
	
	/**
	 * Returns null for tags whose effect has no separate SAPI tag. Versions other than 4 and 5
	 * keep the name unchanged.
	 */
	private String nameTranslate(String name) {
		if (name == null) return null;
		if (sapi5()) {
			if (name.equals("EMP")) return "EMPH";
			if (name.equals("BREAK")) return "SILENCE";
			if (name.equals("SENT") || name.equals("PARA")) return null; // this is the effect which is automatic
			if (name.equals("MARKER")) return null; // this is handled by BOOKMARK
			if (name.equals("JSML")) return "SAPI"; // use this as an envelope
		} else if (sapi4()) {
			if (name.equals("EMP")) return "Emp";
			if (name.equals("BREAK")) return "Pau";
			if (name.equals("SENT") || name.equals("PARA")) return null; // this is the effect which is automatic
			if (name.equals("MARKER")) return null; // this is handled by BOOKMARK
			if (name.equals("JSML")) return ""; // this is a placeholder 
		}
		return name;
	}
	
	public static void main(String[] args) {
		try {
			String str = com.cloudgarden.speech.Utils.getFileAsString("test.xml");	
			XMLTag t = new XMLTag();
			t.fillTree(str);
			System.out.println(t.toString());
			System.out.println(t.toMicrosoftSAPI(4));
			
		} catch (Exception e) {
			e.printStackTrace(System.out);
			System.out.println(e);
		}
	}

}
