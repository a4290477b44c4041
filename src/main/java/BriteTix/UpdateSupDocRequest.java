/*
 * Sends an update_supdoc request: execute builds an XML template with numbered placeholders for
 * each supplied supporting-document field, fills them with escaped values and runs the request
 * through the connection with a status result handler. Attachment content comes from
 * resolveAttachmentData; prepareQuery returns an empty string.
 */
package BriteTix;

import java.io.InputStream;
import java.util.ArrayList;

public class UpdateSupDocRequest extends IntacctRequestBuilder implements ExecutableRequest{

	@Override
	public String prepareQuery() {
		return "";
	}

	@Override
	public void execute(Connection connection) throws DataException {
		initialize(connection);
		StringBuilder sb = new StringBuilder();
		String attachmentData;
		// count is the next placeholder index, so each {n} matches the position of the value added
		// with it: with SupDocId and SupDocName set, they become {0} and {1}.
		int count = 0;
		ArrayList arrayParams = new ArrayList();
		
		attachmentData = this.resolveAttachmentData(connection);
		
		sb.append("<update_supdoc>\r\n");
		if (!StringUtil.isEmpty(connection.getString("SupDocId"))){
			arrayParams.add(connection.getString("SupDocId"));
			sb.append("    <supdocid>{" + (count++ + "}</supdocid>\r\n"));
		}
		
		if (!StringUtil.isEmpty(connection.getString("SupDocName"))){
			arrayParams.add(connection.getString("SupDocName"));
			sb.append("    <supdocname>{" + (count++ + "}</supdocname>\r\n"));
		}
		
		if (!StringUtil.isEmpty(connection.getString("SupDocFolderName"))){
			arrayParams.add(connection.getString("SupDocFolderName"));
			sb.append("    <supdocfoldername>{" + (count++ + "}</supdocfoldername>\r\n"));
		}
		
		if (!StringUtil.isEmpty(connection.getString("SupDocDescription"))){
			arrayParams.add(connection.getString("SupDocDescription"));
			sb.append("    <supdocdescription>{" + (count++ + "}</supdocdescription>\r\n"));
		}
		
		// The attachment block is written if any of name, type or data is present; missing ones
		// are added as empty strings so the placeholder indexes stay aligned.
		if (!StringUtil.isEmpty(connection.getString("AttachmentName")) || !StringUtil.isEmpty(connection.getString("AttachmentType")) || !StringUtil.isEmpty(attachmentData)){
			sb.append("    <attachments>\r\n");
			sb.append("        <attachment>\r\n");
			if (!StringUtil.isEmpty(connection.getString("AttachmentName"))){
				arrayParams.add(connection.getString("AttachmentName"));
			} else {
				arrayParams.add("");
			}
			sb.append("            <attachmentname>{" + (count++ + "}</attachmentname>\r\n"));
			
			if (!StringUtil.isEmpty(connection.getString("AttachmentType"))){
				arrayParams.add(connection.getString("AttachmentType"));
			} else {
				arrayParams.add("");
			}
			sb.append("            <attachmenttype>{" + (count++ + "}</attachmenttype>\r\n"));
			
			if (!StringUtil.isEmpty(attachmentData)){
				arrayParams.add(attachmentData);
			} else {
				arrayParams.add("");
			}
			// Last placeholder, so count is not incremented.
			sb.append("            <attachmentdata>{" + (count + "}</attachmentdata>\r\n"));
			sb.append("        </attachment>\r\n");
			sb.append("    </attachments>\r\n");
		}

		sb.append("</update_supdoc>\r\n");
		
		String[] paramValues = new String[arrayParams.size()];
		for(int i = 0; i < paramValues.length; i++){
			// Escaping only the values keeps the template's own tags intact while the values can't
			// add markup.
			paramValues[i] = escapeXml((String)arrayParams.get(i));
		}
		
		String xmlData = StringUtil.format(sb.toString(), paramValues);
		this.requestParams.put("data", this.buildRequestWithFilter("UpdateAttachment", xmlData));
		this.requestParams.put("simpleOperation", "true");
		this.requestParams.put("elementmappath#", "/response/operation/result/status");
		this.requestParams.put("elementmapname#", "result");

		connection.execute(new StatusResultHandler(), this.requestParams);
	
	}
	
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Picks attachment content in order: AttachmentData as given; else the file at FileLocation,
	 * read after a diskio access check and passed through StringUtil.encode; else the
	 * stream:Content stream read to a string; else null.
	 */
	private String resolveAttachmentData(Connection connection) throws DataException{
		String attachmentData;
		attachmentData = connection.getString("AttachmentData");
		if (!StringUtil.isEmpty(attachmentData))
			return attachmentData;
		
		attachmentData = connection.getString("FileLocation");
		if (!StringUtil.isEmpty(attachmentData)){
			Session sess = (Session)connection.getObject("connection");
			sess.checkAccess("diskio", "UpdateAttachment");
			attachmentData = FileAccess.read(connection, attachmentData, 2);
			attachmentData = StringUtil.encode(attachmentData);
			return attachmentData;
		}
		
		InputStream in;
		in = (InputStream)connection.getObject("stream:Content");
		try {
			if (in != null)
				return StringUtil.readToString(in);
		} catch (Exception e){
			// Failures while reading the stream are rethrown through ExceptionHelper.toChecked.
			throw ExceptionHelper.toChecked((Throwable) e);
		}	
		
		return null;
	}

}
