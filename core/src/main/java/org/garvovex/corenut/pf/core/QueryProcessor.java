/*
 * Base of a processor chain: each processor holds the next PersistAction, set at construction, and
 * subclasses forward work through getNextProcessor.
 */
package org.garvovex.corenut.pf.core;

public abstract class QueryProcessor implements PersistAction{
	private PersistAction nextProcessor;
	
	public QueryProcessor() {
		
	}
 	protected PersistAction getNextProcessor() {
		return nextProcessor;
	}

	protected QueryProcessor(PersistAction nextProcessor) {
		this.nextProcessor = nextProcessor;
	}

}
