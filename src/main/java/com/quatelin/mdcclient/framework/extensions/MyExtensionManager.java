package com.quatelin.mdcclient.framework.extensions;

import com.quatelin.mdcclient.debug.RMLogger;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.extensions.msginterceptor.AbstractMessageInterceptor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Extension manager that keeps track of downloaded and installed extensions
 * and of the message interceptors to be installed.
 * 
 */
public class MyExtensionManager implements ExtensionMangerInterface {

	private AbstractMessageInterceptor m_FallBackInterceptorA;
	private AbstractMessageInterceptor m_FallBackInterceptorB;
	
	private boolean m_FallbackInterceptorsInstalled = false;		//tells us if we are in "fallback, no downloaded interceptor" mode
	private AbstractMessageInterceptor m_InterceptorToBeInstalledAtA;
	private AbstractMessageInterceptor m_InterceptorToBeInstalledAtB;
	
	private List<ExtensionObjectInterface> m_InstalledExtensions;	//all ExtensionObjects currently installed
	private List<ExtensionObjectInterface> m_AllDownloadedExtensions;	//all ExtensionObjects downloaded
	private List<String> m_InstalledExtensionNames;	//names of the installed extension binaries
	
	private ExtensionLoggerInterface m_Logger;
	
	/**
	 * Extension manager constructor
	 * 
	 * @param anchorPt	- MainAnchorPoint
	 * @param logger	- ExtensionLoggerInterface
	 */
	public MyExtensionManager(MainAnchorPoint anchorPt, ExtensionLoggerInterface logger)  {
		
		m_Logger = logger;
		
		// All three lists exist from construction, so the getters and checks never see a null
		// list.
		m_InstalledExtensions = new LinkedList<ExtensionObjectInterface>();
		m_AllDownloadedExtensions = new LinkedList<ExtensionObjectInterface>();
		m_InstalledExtensionNames = new LinkedList<String>();
	}

	/**
	 * @return all downloaded extensions
	 */
	@Override
	public List<ExtensionObjectInterface> getAllDownloadedExtensions() {
		
		// Returns the live list, so changes by the caller change the manager's own state, and a
		// later reset empties it.
		return m_AllDownloadedExtensions;
	}

	@Override
	public List<ExtensionObjectInterface> getAllInstalledExtensions() {
		
		return m_InstalledExtensions;
	}

	@Override
	public ExtensionLoggerInterface getLogger() {
		
		return m_Logger;
	}

	/**
	 * Nothing checks for duplicates, so adding the same object twice counts it twice. The logged
	 * total is the size after the add.
	 */
	public void addDownloadedExtension(ExtensionObjectInterface tobeadded) {
		
		this.m_AllDownloadedExtensions.add(tobeadded);
		
	    if ((m_Logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0)
			  m_Logger.log(this, tobeadded.getClass().getName() + " with instanceID: " + tobeadded.getInstanceID() + " is now a 'managed' extension, making total number of extensions: " + m_AllDownloadedExtensions.size() ,
				  2L);
		
	}

	public void addInstalledExtension(ExtensionObjectInterface tobeadded) {
		
		this.m_InstalledExtensions.add(tobeadded);
		
	    if ((m_Logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0)
			  m_Logger.log(this, tobeadded.getClass().getName() + " with instanceID: " + tobeadded.getInstanceID() + " is now a 'managed' installed extension, making total number of extensions: " + m_InstalledExtensions.size() ,
				  2L);
	}

	/**
	 * @return the m_FallbackInterceptorsInstalled
	 */
	public boolean areFallbackInterceptorsInstalled() {
		return m_FallbackInterceptorsInstalled;
	}

	/**
	 * @param fallbackInterceptorsInstalled the m_FallbackInterceptorsInstalled to set
	 */
	public void setFallbackInterceptorsInstalled(
			boolean fallbackInterceptorsInstalled) {
		this.m_FallbackInterceptorsInstalled = fallbackInterceptorsInstalled;
	}

	/**
	 * @return the m_FallBackInterceptorA
	 */
	public AbstractMessageInterceptor getFallBackInterceptorA() {
		return m_FallBackInterceptorA;
	}

	/**
	 * @param fallBackInterceptorA the m_FallBackInterceptorA to set
	 */
	public void setFallBackInterceptorA(
			AbstractMessageInterceptor fallBackInterceptorA) {
		this.m_FallBackInterceptorA = fallBackInterceptorA;
	}

	/**
	 * @return the m_FallBackInterceptorB
	 */
	public AbstractMessageInterceptor getFallBackInterceptorB() {
		return m_FallBackInterceptorB;
	}

	/**
	 * @param fallBackInterceptorB the m_FallBackInterceptorB to set
	 */
	public void setFallBackInterceptorB(
			AbstractMessageInterceptor fallBackInterceptorB) {
		this.m_FallBackInterceptorB = fallBackInterceptorB;
	}
	
	public synchronized void addInstalledExtensionName(String binaryobjectname) {
		
		this.m_InstalledExtensionNames.add(binaryobjectname);
	}

	/**
	 * This is a linear scan by equals() that stops at the first match. A null argument never
	 * matches an entry. The lock is shared with addInstalledExtensionName, so a scan never
	 * overlaps an add.
	 */
	public synchronized boolean isBinaryObjectInstalled(String binaryobjectname) {
		
		Iterator<String> itr;
		
		itr = this.m_InstalledExtensionNames.iterator();
		
		while (itr.hasNext()) {
			
			String bo = itr.next();
			
			if (bo.equals(binaryobjectname)) {
				
			    if ((m_Logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0)
					  m_Logger.log(this, "Extension object: " + bo + " is installed." ,
						  2L);
				
				return true;
			}
			
		}
	
	    if ((m_Logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0)
			  m_Logger.log(this, "Extension object: " + binaryobjectname + " is NOT installed." ,
				  2L);
	    
	    
		return false;
	}
	
	/**
	 * Remove a binary object entry from the installed extensions list
	 * @param binaryobjectname
	 * @return true if the entry was removed
	 */
	public boolean removeBinaryObjectInstalled(String binaryobjectname) {
		
		// List.remove(Object) drops only the first equal entry. If a name was added twice, it
		// still counts as installed afterwards. This method takes the same lock that the add
		// and the check take.
		synchronized (this) {
			return this.m_InstalledExtensionNames.remove(binaryobjectname);
		}
		
	}

	/**
	 * @return the m_InterceptorToBeInstalledAtA
	 */
	public AbstractMessageInterceptor getInterceptorToBeInstalledAtA() {
		return m_InterceptorToBeInstalledAtA;
	}

	/**
	 * @param interceptorToBeInstalledAtA the m_InterceptorToBeInstalledAtA to set
	 */
	public void setInterceptorToBeInstalledAtA(
			AbstractMessageInterceptor interceptorToBeInstalledAtA) {
		this.m_InterceptorToBeInstalledAtA = interceptorToBeInstalledAtA;
	}

	/**
	 * @return the m_InterceptorToBeInstalledAtB
	 */
	public AbstractMessageInterceptor getInterceptorToBeInstalledAtB() {
		return m_InterceptorToBeInstalledAtB;
	}

	/**
	 * @param interceptorToBeInstalledAtB the m_InterceptorToBeInstalledAtB to set
	 */
	public void setInterceptorToBeInstalledAtB(
			AbstractMessageInterceptor interceptorToBeInstalledAtB) {
		this.m_InterceptorToBeInstalledAtB = interceptorToBeInstalledAtB;
	}
	
	/**
	 * Reset the state of the download manager so if need be can start up with clear state
	 */
	public void resetDownloadManagerState() {
		
	    if ((m_Logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0)
			  m_Logger.log(this, "Reseting download manager." ,
				  2L);
		
		// The lists are cleared in place rather than replaced, so references handed out earlier by
		// the getters see them empty too.
		this.m_AllDownloadedExtensions.clear();
		this.m_InstalledExtensions.clear();
		synchronized (this) {
			this.m_InstalledExtensionNames.clear();
		}
		
		// This returns the manager to its constructed state. The fallback flag is false and every
		// interceptor slot is null.
		this.m_FallbackInterceptorsInstalled = false;
		this.m_FallBackInterceptorA = null;
		this.m_FallBackInterceptorB = null;
		this.m_InterceptorToBeInstalledAtA = null;
		this.m_InterceptorToBeInstalledAtB = null;
		
	}
	
}
