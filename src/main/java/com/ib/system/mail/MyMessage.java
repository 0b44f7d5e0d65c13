/*
 * Holds the data of one mail message: sender, recipients, subject, body, sent and received dates,
 * attachments keyed by name, a signed flag with signer certificates, a status code and a UID.
 * Every value is set through its own setter, and none of the setters checks one field against
 * another; for example, the attachment flag is kept apart from the attachment map.
 */
package com.ib.system.mail;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Beans За информацията от едно писмо, прочетено от пощенската кутия
 *
 */
public class MyMessage implements Serializable{
	private static final long serialVersionUID = 5848970993777745097L;
	private int messageNom;
  private String subject;
  private String body;
  private String from;
  private String fromName;
  private String[] to;
  private Date receivedDate;
  private Date sendDate;
  private HashMap<String, byte[]> attachements; 
  
  
  /**
   * The output leaves out the attachment map and the signer list but prints the body in full.
   */
  @Override
  public String toString() {
	return "MyMessage [messageNom=" + messageNom + ", subject=" + subject + ", body=" + body + ", from=" + from
			+ ", fromName=" + fromName + ", to=" + Arrays.toString(to) + ", receivedDate=" + receivedDate + ", sendDate="
			+ sendDate + ", isSigned=" + isSigned + ", isHaveAttachments=" + isHaveAttachments + ", status=" + status
			+ ", messUID=" + messUID + "]";
  }


/**
 * Stays false until setSigned is called, whatever the signer list holds.
 */
private boolean isSigned = false; 
  private boolean isHaveAttachments = false;
  /**
   * Defaults to 0; the class gives the codes no meaning.
   */
  private int status ;
  /**
   * Starts empty, so getSigners returns null only after setSigners(null).
   */
  private List<X509Certificate> signers = new ArrayList<> ();
  private long messUID;
 
  
  public void setSubject(String subject) {
    this.subject = subject;
  }
  public String getSubject() {
    return subject;
  }
  public void setBody(String body) {
    this.body = body;
  }
  public String getBody() {
    return body;
  }
  public void setFrom(String from) {
    this.from = from;
  }
  public String getFrom() {
    return from;
  }
  
  /**
   * Keeps a copy, so later changes to the caller's array do not reach this message, while getTo
   * hands out the stored array itself.
   */
  public void setTo(String[] to) {
    this.to = (to == null ? null : to.clone());
  }
  
  public String[] getTo() {
    return to;
  }

  public void setReceivedDate(Date receivedDate) {
    this.receivedDate = receivedDate;
  }
  public Date getReceivedDate() {
    return receivedDate;
  }
  /**
   * Keeps the caller's map as is, with no copy, so changes either side share one map.
   */
  public void setAttachements(HashMap<String, byte[]> attachements) {
    this.attachements = attachements;
  }
  public HashMap<String, byte[]> getAttachements() {
    return attachements;
  }

  public void setSendDate(Date sendDate) {
    this.sendDate = sendDate;
  }
  public Date getSendDate() {
    return sendDate;
  }
  public void setFromName(String fromName) {
    this.fromName = fromName;
  }
  public String getFromName() {
    return fromName;
  }
  public void setMessageNom(int messageNom) {
    this.messageNom = messageNom;
  }
  public int getMessageNom() {
    return messageNom;
  }
  public void setSigned(boolean isSigned) {
    this.isSigned = isSigned;
  }
  public boolean isSigned() {
    return isSigned;
  }
  public void setStatus(int status) {
    this.status = status;
  }
  public int getStatus() {
    return status;
  }
  
  public void setHaveAttachments(boolean isHaveAttachments) {
    this.isHaveAttachments = isHaveAttachments;
  }
  public boolean isHaveAttachments() {
    return isHaveAttachments;
  }
  public void setMessUID(long messUID) {
    this.messUID = messUID;
  }
  public long getMessUID() {
    return messUID;
  }
public List<X509Certificate> getSigners() {
	return signers;
}
public void setSigners(List<X509Certificate> signers) {
	this.signers = signers;
}
   
 
  
}
