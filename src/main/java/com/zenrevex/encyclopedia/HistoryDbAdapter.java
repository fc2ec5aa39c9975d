/*
 * Keeps browser-style back and forward history of Term objects, seeded from records read through
 * PrefsDbAdapter, and writes each visited term back through that adapter. The constructor loads
 * stored records into the back stack, then records the first term; followLink, goBack and
 * goForward move the current term between the two stacks. Callers should check hasBack or
 * hasForward before moving, and call cleanUp to close the adapter.
 */
package com.zenrevex.encyclopedia;

import android.content.Context;
import android.database.Cursor;

import java.util.Stack;

public class HistoryDbAdapter{


    protected Stack<Term> back = null;
    protected Stack<Term> forward = null;

    private Term currentTerm = null;

    protected Cursor mTermsCursor = null;
    protected PrefsDbAdapter adapter = null;

    public HistoryDbAdapter(Context context, Term firstTerm){

        this.currentTerm = firstTerm;

        setUpUtil(context);

        addHistoryItem(firstTerm);
    }

    /**
     * Removing the term first keeps it from appearing twice in the history; a term already present
     * has its stored record updated by index, and any other term is inserted.
     */
    private void addHistoryItem(Term newItem){

        boolean wasInStack = removeFromStacks(newItem);

        // If the term was already in the history,
        // update its record. Or else, add it.
        if(!wasInStack)
            adapter.insertRecord(newItem);
        else
            adapter.updateRecordByTermIdx(newItem.getIdxTerm());

    }

    public void cleanUp(){
        if(adapter != null)
            adapter.close();
    }

    public void followLink(Term dest){
        back.push(this.currentTerm);
        addHistoryItem(dest);
        this.currentTerm = dest;
    }

    /**
     * Stack.pop throws EmptyStackException when back is empty, so check hasBack first; goForward
     * needs hasForward in the same way.
     */
    public Term goBack(){

        forward.push(this.currentTerm);

        Term backTerm = back.pop();

        currentTerm = backTerm;

        return backTerm;
    }

    public Term goForward(){

        back.push(this.currentTerm);

        Term forwardTerm = forward.pop();

        currentTerm = forwardTerm;

        return forwardTerm;
    }

    public boolean hasBack(){
        return !back.isEmpty();
    }

    public boolean hasForward(){
        return !forward.isEmpty();
    }

    /**
     * Stack.remove matches by Term.equals and drops only the first match; the else branch still
     * removes the term from forward, so it leaves both stacks.
     */
    private boolean removeFromStacks(Term item){
        boolean wasInStack = false;

        // Remove the item from the back and the forward
        // stack, whichever holds it.
        wasInStack = back.remove(item);


        if(!wasInStack)
            wasInStack = forward.remove(item);
        else
            forward.remove(item);

        return wasInStack;
    }

    public void setUpUtil(Context context){

        adapter = new PrefsDbAdapter(context);
        adapter.open();

        if(mTermsCursor == null)
            mTermsCursor = adapter.fetchAllDefs();

        if(back == null){

            back = new Stack<Term>();

            // Walking from the last row to the first pushes the first row last, so it sits on top
            // and the first goBack returns it; an empty cursor leaves back empty.
            mTermsCursor.moveToLast();

            if(mTermsCursor.getCount() > 0){
                do{
                    Term t = new Term(mTermsCursor);

                    back.push(t);

                    mTermsCursor.moveToPrevious();
                }while (!mTermsCursor.isBeforeFirst());
            }
        }

        if(forward == null){
            forward = new Stack<Term>();
        }

        if(mTermsCursor != null)
            mTermsCursor.close();
    }

}
