package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class PrePostInspectionInfo extends BaseInfo {

	public final static int PRE = 1;
	public final static int POST = 2;
	
	private int m_Order;
	private String[] m_Answers;

	public PrePostInspectionInfo(int order, String[] answers){
		m_Order = order;
		m_Answers = answers;
	}
	
	public PrePostInspectionInfo(String sMsg){
		String[] parsedMsg = StringHelpers.split(sMsg, '\u0006', false);
		m_Order = Integer.parseInt(parsedMsg[0]);
		m_Answers = StringHelpers.split(parsedMsg[1], '\u0007', false);
	}
	
	@Override
	public String formatProtocolSection() {
		StringBuffer buf = new StringBuffer();
		buf.append(m_Order);
		buf.append('\u0006');
		for(int idx = 0; idx < m_Answers.length - 1; idx++){
			buf.append(m_Answers[idx]);
			buf.append('\u0007');
		}
		buf.append(m_Answers[m_Answers.length - 1]);
		return buf.toString();
	}

}
