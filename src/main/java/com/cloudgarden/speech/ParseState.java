package com.cloudgarden.speech;

import java.util.Vector;

/*CG* A record of the parsing process - used only within this package *GC*/

class ParseState
{
	Vector tokens,tags;
	String textLeft;
	RuleParser parser;
	int tagSize, tokenSize;
	public ParseState(String textLeft,Vector tokens,Vector tags,RuleParser parser)
	{
		this.textLeft=textLeft;
		// Vector.clone is shallow: the lists are copied on the way in and out, but their elements
		// are shared. Later parsing cannot add to or remove from a saved state.
		this.tokens=(Vector) tokens.clone();
		this.tags=(Vector) tags.clone();
		this.parser=parser;
	}
	public String getTextLeft()
	{
		return textLeft;
	}
	public Vector getTokens()
	{
		return(Vector) tokens.clone();
	}
	public Vector getTags()
	{
		return(Vector) tags.clone();
	}
	public void restore()
	{
		// The parser rolls itself back to this saved state.
		parser.restore(this);
	}
}// end class ParseState
