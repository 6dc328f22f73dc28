/*
 * Deletes old log files from the logger's own log folders and from other programs' log folders,
 * either by age or by keeping only the highest-numbered logs. Log names carry a number in square
 * brackets, as in "[3]"; the shared filter lists only bracketed names, extractLongFromFilename
 * reads the number, and getLargestLongFromFilesInDirectory finds the highest one. Both purge entry
 * points walk every path RMLogger reports and hand each folder to a remover, which calls
 * deleteFile for each chosen file. getNextLongInPath gives the number a new log should use, one
 * above the current highest.
 */
package com.quatelin.mdcclient.debug;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Management tasks for log files. purgeLogFilesBefore and purgeLogFiles
 * can be used to remove older logs.
 */
public class DebugManager {
	/**
	 * Every directory listing here uses this filter, so extractLongFromFilename only sees names
	 * that hold both brackets.
	 */
	public static FilenameFilter filter = new RMLogFilter();
	/**
	 * Evaluates to 259200000 ms; the int product stays below the int limit before it is widened to
	 * long.
	 */
	public static long threeDays = 72*60*60*1000; // 3 days 72 hours 60 minutes 60 seconds 1000ms
	
	/**
	 * this will keep logs with a date greater then (now() - pMS)
	 */
	public static void purgeLogFilesBefore(long pMS) {
		// Cut-off time: files last modified before it are deleted, so passing threeDays removes
		// files older than 259200000 ms before the time RMLogger reports.
		long l_purgeDate = RMLogger.getInstance().getTime()-pMS;
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
			RMLogger.getInstance().log(DebugManager.class,"Purging Logs, keeping logs modified after "+l_purgeDate,RMLogger.DEBUG_CAT_FLOW);
		for(String l_logPath: RMLogger.getInstance().getLogFilePaths()) 
			removeFilesModifiedBefore(l_logPath,l_purgeDate);
		for(String l_logPath: RMLogger.getInstance().getLogFilePathsOfOtherProgms()) 
			removeFilesModifiedBefore(l_logPath,l_purgeDate);
	}

	/**
	 * Keeps only the newest p_Number numbered logs in each log folder.
	 */
	public static void purgeLogFiles(long p_Number) {
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
			RMLogger.getInstance().log(DebugManager.class,"Purging Logs, keeping "+p_Number+" logs",RMLogger.DEBUG_CAT_FLOW);
		for(String l_logPath: RMLogger.getInstance().getLogFilePaths()) 
			removeFilesNumberedLessThan(l_logPath,getLargestLongFromFilesInDirectory(l_logPath)-p_Number+1);
		for(String l_logPath: RMLogger.getInstance().getLogFilePathsOfOtherProgms()) 
			removeFilesNumberedLessThan(l_logPath,getLargestLongFromFilesInDirectory(l_logPath)-p_Number+1);
	}
	
	private static void removeFilesNumberedLessThan(String p_Path, long p_Number){
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
			RMLogger.getInstance().log(DebugManager.class,"Purging logs ealier than "+p_Number+" in path "+p_Path,RMLogger.DEBUG_CAT_FLOW);
		File l_Path= new File(p_Path);
		if(l_Path.isDirectory()){
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
				RMLogger.getInstance().log(DebugManager.class,"Purging Path "+p_Path+" is a directory.",RMLogger.DEBUG_CAT_FLOW);
			String[] list = l_Path.list(filter);
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
				RMLogger.getInstance().log(DebugManager.class,"Purging, found "+list.length+" files.",RMLogger.DEBUG_CAT_FLOW);
			for(int i=0;i<list.length;i++){
				long l_NumOfFile = extractLongFromFilename(list[i]);
				// A bracket whose content fails to parse yields -1, which falls below any
				// threshold of 0 or more and so is picked for deletion.
				if(l_NumOfFile<p_Number){
					File l_File = new File(l_Path.getAbsolutePath()+System.getProperty("file.separator")+list[i]);
					if(l_File.exists()){
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
							RMLogger.getInstance().log(DebugManager.class,"Purging "+ l_File.getName(), RMLogger.DEBUG_CAT_FLOW);
						deleteFile(l_File);
					}else{
						RMLogger.getInstance().w(DebugManager.class, "File " +  l_File.getName() + " does not exist, can not purge.");
					}
				}
			}
		}
	}
	private static void removeFilesModifiedBefore(String p_Path, long p_Date){
	if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
		RMLogger.getInstance().log(DebugManager.class,"Purging logs ealier than "+p_Date+" in path "+p_Path,RMLogger.DEBUG_CAT_FLOW);
	File l_Path= new File(p_Path);
		if(l_Path.isDirectory()){
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
				RMLogger.getInstance().log(DebugManager.class,"Purging Path "+p_Path+" is a directory.",RMLogger.DEBUG_CAT_FLOW);
			String[] list = l_Path.list(filter);
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
				RMLogger.getInstance().log(DebugManager.class,"Purging, found "+list.length+" files.",RMLogger.DEBUG_CAT_FLOW);
			for(int i=0;i<list.length;i++){
				File l_File = new File(l_Path.getAbsolutePath()+System.getProperty("file.separator")+list[i]);
				// File.lastModified returns 0 for a file that vanished after the listing, so such
				// a file passes this test and reaches the exists check below.
				long l_Modified = l_File.lastModified();
				if(l_Modified<p_Date){
					if(l_File.exists()){
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
							RMLogger.getInstance().log(DebugManager.class,"Purging "+ l_File.getName(), RMLogger.DEBUG_CAT_FLOW);
						deleteFile(l_File);
					}else{
						RMLogger.getInstance().w(DebugManager.class, "File " +  l_File.getName() + " does not exist, can not purge.");
					}
				}
			}
		}
	}

	/**
	 * This does the actual deleting of the files.
	 */
	private static void deleteFile(File p_file) {
		// A read-only file is first made writable; if that fails, the file is left in place and
		// only a warning is logged.
		if(!p_file.canWrite()){
			if(!p_file.setWritable(true)){
				RMLogger.getInstance().w(DebugManager.class,"We have no write access to "+p_file.getName()+", so we can't delete it.");
				return;
			}
			
		}
		if(p_file.delete()){
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
				RMLogger.getInstance().log(DebugManager.class,"Purged "+p_file.getName(), RMLogger.DEBUG_CAT_FLOW);
		}else{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
				RMLogger.getInstance().log(DebugManager.class,"Failed to purge "+p_file.getName(), RMLogger.DEBUG_CAT_FLOW);
		}
	}

	/**
	 * We look through file names for digits enclosed by [] like: 1 in "[1]file.txt"
	 */
	protected static long getNextLongInPath(String p_Path){
		// the next log will be one above the highest
		return getLargestLongFromFilesInDirectory(p_Path)+1;
	}
	
	private static long getLargestLongFromFilesInDirectory(String p_Path) {
		// Stays -1 for a missing or empty folder, so getNextLongInPath then returns 0 for the
		// first log.
		long l_returnLong = -1;
		File l_Path= new File(p_Path);
		if(l_Path.isDirectory()){
			String[] l_listOfFiles = l_Path.list(filter);
			if(l_listOfFiles != null)
			for(int i = 0; i< l_listOfFiles.length;i++){
				long l_NumOfFile = extractLongFromFilename(l_listOfFiles[i]);
				if(l_NumOfFile>l_returnLong)
					l_returnLong = l_NumOfFile;
			}
		}
		return l_returnLong;
	}
	
	private static long extractLongFromFilename(String p_Filename) {
		long l_rLong = -1;
		// Adding 1 skips the '[' itself, and the ']' search starts from there, so "[12]_x" gives
		// the substring "12".
		int startIndex = p_Filename.indexOf('[')+1;
		int endIndex = p_Filename.indexOf(']',startIndex);
		String l_NumString = p_Filename.substring(startIndex, endIndex);
		try{
			// On a parse failure the error is logged and -1 is returned.
			l_rLong = Long.valueOf(l_NumString);
		}catch(NumberFormatException ex){
			RMLogger.getInstance().e(DebugManager.class,"Tried to parse "+l_NumString+" as a long while pasing the longs in filesnames");
		}
		return l_rLong;
	}

}
