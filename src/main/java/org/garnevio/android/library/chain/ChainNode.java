/*
 * Base class for one chain step. acceptInput stores the incoming value and returns the subclass's
 * validate verdict, execute does the work, and the chain reads back whatever was passed to
 * setOutput, which stays null if execute never sets it.
 */
package org.garnevio.android.library.chain;

/**
 * 对象流程节点
 * 
 */
public abstract class ChainNode {

	private Object input = null;
	
	private Object output = null;
	
	private ChainExecutable actions = null;
	
	public void clearActions() {
		actions = null;
	}
	
	final void setActions(ChainExecutable actions) {
		this.actions = actions;
	}
	
	final boolean acceptInput(Object input) {
		this.input = input;
		
		return validate(input);
	}

	protected Object getInput() {
		return this.input;
	}
	
	protected void setOutput(Object output) {
		this.output = output;
	}
	
	Object getOutput() {
		return this.output;
	}

	public abstract boolean validate(Object input);

	public abstract void execute();
}
