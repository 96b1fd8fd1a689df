/*
 * Collects transactional callbacks per thread as a stack of action lists, one list per transaction
 * level. addTranscationalActions pushes a level, and addTranscationalAction appends to the top
 * level. commit and rollBack pop the top level and run onCommit or onRollback on each action,
 * while methodComplete runs onMethodComplete on the top level without popping it.
 */
package org.garvovex.corenut.scm.support;

import java.util.List;
import java.util.Stack;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;

@SuppressWarnings(value = "unchecked")
public class TransactionalActionManager {
    
    private static class TranscationalStack extends ThreadLocal<Stack> {
    
        @Override
        protected Stack initialValue() {
            return new Stack();
        }
    }
    
    private static final TranscationalStack transcationalStack = new TranscationalStack();
    
    @AccessRestriction
    public static void addTranscationalActions(List<TransactionalAction> transactionActions) {
        transcationalStack.get().push(transactionActions);
    }
    
    /**
     * Needs a level pushed first; on an empty stack peek throws EmptyStackException.
     */
    public static void addTranscationalAction(TransactionalAction action){
        ((List<TransactionalAction>)transcationalStack.get().peek()).add(action);
    }

    @AccessRestriction
    public static void rollBack() {
        // Unlike commit, there is no empty check, so a rollback with no level pushed throws
        // EmptyStackException.
        List<TransactionalAction> transcationActions =
                (List<TransactionalAction>) transcationalStack.get().pop();
        for (TransactionalAction action : transcationActions) {
            action.onRollback();
        }
    }

    @AccessRestriction
    public static void commit() {
        if (transcationalStack.get().isEmpty()) return;

        List<TransactionalAction> transcationActions =
                (List<TransactionalAction>) transcationalStack.get().pop();
        executeActions(transcationActions);
    }
    
    private static void executeActions(List<TransactionalAction> transcationActions){
        for (TransactionalAction action : transcationActions) {
            action.onCommit();
        }
    }
    
    @AccessRestriction
    public static void methodComplete(){
        if (transcationalStack.get().isEmpty()) return;
        
        List<TransactionalAction> transcationActions =
                (List<TransactionalAction>) transcationalStack.get().peek();
        
        for(TransactionalAction transactionalAction : transcationActions){
            transactionalAction.onMethodComplete();
        }
    }
    
    @AccessRestriction
    public static void impact(){
        // Ends a nested level: the outermost level commits its actions at once, while an inner
        // level's actions are appended to the enclosing level. For example, with levels [A] and
        // [B], impact leaves [A, B], and a later commit runs A then B.
        if(!transcationalStack.get().isEmpty()){
            List<TransactionalAction> transcationActions =
                (List<TransactionalAction>) transcationalStack.get().pop();
            
            if(transcationalStack.get().isEmpty()){
                executeActions(transcationActions);                
            }
            else{
                ((List<TransactionalAction>)transcationalStack.get().peek()).addAll(transcationActions);
            }
        }
    }
}
