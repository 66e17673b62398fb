/*
 * Runs an ordered list of nodes as a pipeline. The first node receives the value given to
 * setInput, and each later node receives the previous node's output. A node is attached to this
 * chain, checked with acceptInput, executed and then detached. execute returns true once the last
 * node has run, and false when the list is empty or any node rejects its input.
 */
package org.garnevio.android.library.chain;

import java.util.ArrayList;

/**
 * 对象流程封装
 * 
 */
public class Chain implements ChainExecutable {
	
	private ArrayList<ChainNode> nodes = new ArrayList<ChainNode>();
	
	private Object input = null;
	
	// 1: 失败结束, 2: 成功结束
	private int state = 0;
	
	public void setInput(Object input) {
		this.input = input;
	}

	/**
	 * Skips null and any node already in the list by equals, so each node runs at most once per
	 * execute. Returns this so that calls can be chained.
	 */
	public Chain addNode(ChainNode node) {
		if ( node != null ) {
			if ( !nodes.contains(node) ) {
				nodes.add(node);				
			}
		}
		
		return this;
	}
	
	public boolean execute() {
		boolean res = false;
		if ( nodes != null && nodes.size() > 0 ) {
			state = 0;
			
			Object tmpInput = input;
			
			for( ChainNode node : nodes ) {
				if ( state == 1 ) {
					res = false;
					break;
				}
				
				if ( state == 2 ) {
					res = true;
					break;
				}
				
				node.setActions(this);
				
				
				boolean accepted = node.acceptInput(tmpInput);
				
				if ( !accepted ) { // break
					res = false;
					break;
				}
				
				node.execute();
				
				node.clearActions();
				
				tmpInput = node.getOutput();
				
				// indexOf finds this node's own position only because addNode rejects duplicates.
				if ( nodes.indexOf(node) == nodes.size() - 1 ) {
					res = true;
				}
			}
		}
		
		return res;
	}
}
