package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.interfaces.Catchable;

public abstract class Task implements Catchable{
	private Throwable m_CaughtThrowable = null;
	private Exception m_CaughtException = null;
	
	public abstract void onPreExecute();

	/**
	 * Runs {@link #onPreExecute()}, then execute(), and finally {@link #onFinished()}.
	 * Don't override it unless you're sure you know what you're doing.  Instead, override
	 * {@link #onPreExecute()} and/or {@link #onFinished()}.
	 */
	@Override
	public void run(){
		onPreExecute();
		try{
			execute();
		}catch(Exception e){
			m_CaughtThrowable = e;
			m_CaughtException = e;
			e.printStackTrace();
		}finally{
			onFinished();
		}

	}

	@Override
	public boolean hasFailed(){
		return (this.m_CaughtThrowable != null)?true:false;
	}
	public Throwable getThrowable(){
		return m_CaughtThrowable;
	}
	public Exception getException(){
		return m_CaughtException;
	}
	@Override
	public String getFailureMessage(){
		return (m_CaughtThrowable != null) ? m_CaughtThrowable.getMessage() : null;
	}
	/**
	 * By default, shows the failure message if the task has failed.
	 */
	public void onFinished(){
		if(getException() != null){
			getException().printStackTrace();
			UIController.getInstance().showException("Task Error", (getFailureMessage() != null) ? getFailureMessage() : getException().toString());
		}
	}
	
	
	
}
