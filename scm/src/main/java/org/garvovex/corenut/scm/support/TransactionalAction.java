package org.garvovex.corenut.scm.support;

/**
 * The transactional actions which user can define.
 * <p> Context framework provides interface to transactional management. 
 * <code>onCommit</code> method will be invoked when close the transaction .
 * <code>onRollback</code> method will be invoked when rolling back the resource concerned. 
 * <code> onMethodComplete </code> will be invoked when method had complete the operation 
 * of the resources.
 * <p> notice, Only when actions performed in main transaction do those actions executes
 *
 */
public interface TransactionalAction {

    /**
     * Perform the action on rollback of a transaction.
     *
     */
    public void onRollback();

    /**
     * Perform the action on commit of a transaction.
     *
     */
    public void onCommit();

    /**
     * 
     * Perform the action on the completion of an invocation of
     * concerned resources.
     * 
     */
    public void onMethodComplete();
}
