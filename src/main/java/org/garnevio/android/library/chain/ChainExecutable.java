/*
 * One runnable step whose execute() reports a boolean outcome.
 */
package org.garnevio.android.library.chain;

/**
 * 可执行的流程
 * 
 */
public interface ChainExecutable {

	public boolean execute();
}
