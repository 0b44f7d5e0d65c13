/*
 * Sends mail over SMTP and reads, counts, moves, replies to, forwards and deletes messages in a
 * mail store folder, with every setting taken from a caller-supplied Properties object. Each mail
 * operation builds its own Session from the props and connects a Store or Transport using
 * mail.imap.host or mail.smtp.host with user.name and user.password. Where the host, user or
 * password is passed in as an argument, that argument is used instead. Before connecting,
 * initMailSettings logs the props with the password masked. When STARTTLS is enabled it also
 * writes SSL keys into the same props object, so the caller's props are changed. Reading goes from
 * read or getMessage through checkMessage, getMessageAndAttachments and getText into MyMessage
 * objects, and readSigned re-parses a message that fails a MIME type probe. Move, reply, forward,
 * getMessage and delete find their message by folder UID.
 */
package com.ib.system.mail;

import com.ib.system.BaseSystemData;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.InvalidParameterException;
import com.ib.system.utils.StringUtils;
import com.sun.mail.util.MailSSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.SharedByteArrayInputStream;

import org.bouncycastle.mail.smime.SMIMESigned;

/**
 * The Class Mailer.
 */
public class Mailer implements Serializable{

	/** The Constant serialVersionUID. */
	private static final long	serialVersionUID	= -1645673282887342305L;
	
	/** The Constant LOGGER. */
	private static final Logger	LOGGER				= Logger.getLogger(Mailer.class.getName());

	/**
	 * Chooses the body type in sent: HTML gives text/html with charset UTF-8, and PLAIN gives
	 * text/plain set through setText with UTF-8.
	 */
	public enum Content {
		HTML,
		PLAIN
	};
	
	/**
	 * Returns a copy of the properties with the password masked, for logging.
	 */
	private static Properties propsForLog(Properties props) {
		// A null input gives null, so callers can log a missing props object without an extra
		// check.
		if (props == null) {
			return null;
		}
		// Works on a copy because the original props are later handed to Session and must keep the
		// real password.
		Properties copy = new Properties();
		copy.putAll(props);
		// Only the "user.password" key is masked; every other key, including user.name, appears in
		// the log unchanged.
		if (copy.containsKey("user.password")) {
			copy.put("user.password", "***");
		}
		return copy;
	}

	/**
	 * Изпраща съобщение до един получател.
	 */
	public void sent(Content type, Properties props, String user, String pass, String from, String fromName, String to,
			String subject, String body, ArrayList<DataSource> attachements)
			throws MessagingException, AddressException, InvalidParameterException {
		LOGGER.fine("sent(type=" + type + ", props, user=" + user + ", pass=***, from=" + from + ", fromName="
				+ fromName + ", to=" + to + ", subject=" + subject + ", body=" + body + ", attachements)");
		LOGGER.fine("sent( props=" + propsForLog(props) + ")");

		// Wraps the single address in a one-element list and delegates. Validation and address
		// filtering happen in the list overload, so an invalid address ends with no mail sent and
		// no exception thrown.
		ArrayList<String> mailTo = new ArrayList<>(1);
		mailTo.add(to);
		sent(type, props, user, pass, from, fromName, mailTo, subject, body, attachements);
	}

	/**
	 * Изпраща html съобщение.
	 * 
	 * @param props
	 * @param to
	 * @param subject
	 * @param body
	 * @param attachments
	 * @throws InvalidParameterException
	 * @throws MessagingException
	 */
	public void sendHTMLMail(Properties props, String to, String subject, String body, ArrayList<DataSource> attachments)
			throws InvalidParameterException, MessagingException {

		ArrayList<String> mailTo = new ArrayList<>(1);
		mailTo.add(to);

		// The props must not be null here, because they are read before the null check in sent.
		// When mail.from is absent a built-in default sender address is used, and that address is
		// also used as the display name.
		String user = props.getProperty("user.name");
		String pass = props.getProperty("user.password");
		String from = props.getProperty("mail.from", "noreply@mailer.example");
		String fromName = from;

		// Goes through the single-recipient overload, which wraps the address in a list and
		// reaches the list-based sent.
		sent(Content.HTML, props, user, pass, from, fromName, to, subject, body, attachments);
	}

	/**
	 * Send.
	 *
	 * @param type
	 *            the content type
	 * @param props
	 *            the props
	 * @param user
	 *            the user
	 * @param pass
	 *            the password
	 * @param sFrom
	 *            the s from
	 * @param fromName
	 *            the from name
	 * @param alTo
	 *            the recipients
	 * @param subject
	 *            the subject
	 * @param sText
	 *            the s text
	 * @param alAttachments
	 *            the al attachments
	 * @throws InvalidParameterException
	 * @throws MessagingException
	 */
	public void sent(Content type, Properties props, String user, String pass, String sFrom, String fromName,
			ArrayList<String> alTo, String subject, String sText, ArrayList<DataSource> alAttachments)
			throws MessagingException, InvalidParameterException {
		// The checks below throw InvalidParameterException before any connection is made, in this
		// order: props, SMTP host key, transport protocol key, recipient list.
		LOGGER.info("sent(...)");

		if (props == null) {
			throw new InvalidParameterException("props is null!!!");
		}
		if (!props.containsKey("mail.smtp.host")) {
			throw new InvalidParameterException("mail.smtp.host is null!!!");
		}
		if (!props.containsKey("mail.transport.protocol")) {
			throw new InvalidParameterException("mail.transport.protocol is null!!!");
		}
		if ((alTo == null || alTo.isEmpty())) {
			throw new InvalidParameterException("mailTo is null ot empty!!!");
		}

		// props, host and protocol were already checked above, so this call is kept for its
		// logging and its STARTTLS socket-factory setup; any InvalidParameterException it raises
		// is only logged.
		try {
			// 1. Показва/записва в лога данните за тоя имейл.
			initMailSettings(props);

		} catch (InvalidParameterException e) {
			LOGGER.severe(e.getMessage());
		}

		// Each entry that fails StringUtils.isEmailValid is logged and dropped. For example, a
		// list of three addresses with one bad entry sends to the other two.
		ArrayList<InternetAddress> mailTo = new ArrayList<>();
		InternetAddress ia;
		Iterator<String> iterator = alTo.iterator();
		while (iterator.hasNext()) {
			String to = iterator.next();
			if (StringUtils.isEmailValid(to)) {
				mailTo.add(new InternetAddress(to));
			} else {
				LOGGER.info(to + "is not valid email. Will be removed");
			}
		}

		// Ако няма валидни имейли да не праща никакви.
		if (mailTo.isEmpty()) {
			// When every recipient was dropped, the method returns without sending or throwing, so
			// the caller cannot tell this case apart from a success.
			return;
		}

		final String host = props.getProperty("mail.smtp.host");

		// Session.getInstance creates a fresh session from these exact props rather than the
		// shared default session, so each call sees the current property values.
		Session session = Session.getInstance(props);

		// Turns on JavaMail protocol debug output for this session.
		session.setDebug(true);
		Transport tr = null;
		try {
			MimeMessage msg = new MimeMessage(session);
			// The two-argument InternetAddress constructor encodes the display name and can throw
			// UnsupportedEncodingException, which is handled by its own catch below.
			msg.setFrom(new InternetAddress(sFrom, fromName));
			for (int i = 0; i < mailTo.size(); i++) {
				ia = mailTo.get(i);
				msg.addRecipient(Message.RecipientType.TO, ia);
			}
			// The subject is encoded as UTF-8 so that non-ASCII text survives in the header.
			msg.setSubject(subject, "UTF-8");

			// Ако има атачмесит
			if (null != alAttachments && !alAttachments.isEmpty()) {
				LOGGER.fine("Ther is attachmenst!!! count=" + alAttachments.size());
				Multipart multipart = new MimeMultipart();
				MimeBodyPart bodyPart = new MimeBodyPart();

				// A null body becomes an empty string so the first part is still created with text
				// content.
				if (null == sText) {
					sText = "";
				}
				if (type == Content.HTML) {
					bodyPart.setContent(sText, "text/html; charset=UTF-8");
				} else {
					// setText replaces the content set on the line before with UTF-8 plain text,
					// so the part ends up as text/plain with charset UTF-8.
					bodyPart.setContent(sText, "TEXT/PLAIN");
					bodyPart.setText(sText, "UTF-8");
				}

				multipart.addBodyPart(bodyPart);
				for (int i = 0; i < alAttachments.size(); i++) {
					bodyPart = new MimeBodyPart();

					DataSource ds = alAttachments.get(i);
					// The DataHandler supplies the source's stream and content type when the part
					// is written, and the part's file name comes from the source's getName.
					DataHandler dataHandler = new DataHandler(ds);

					bodyPart.setDataHandler(dataHandler);
					bodyPart.setFileName(ds.getName());
					LOGGER.fine("Add a file:" + ds.getName() + " ,ContentType:" + ds.getContentType());
					multipart.addBodyPart(bodyPart);
				}
				msg.setContent(multipart);
			} else {// Няма атачмесит.
				// With no attachments the body is set directly on the message, using the same HTML
				// and plain rules as the multipart branch.
				if (type == Content.HTML) {
					msg.setContent(sText, "text/html; charset=UTF-8");
				} else {
					msg.setContent(sText, "TEXT/PLAIN");
					msg.setText(sText, "UTF-8");
				}
			}

			// The protocol name, for example "smtp", comes from mail.transport.protocol, which was
			// checked to exist above.
			tr = session.getTransport(props.getProperty("mail.transport.protocol"));
			// Credentials are sent only when mail.smtp.auth is exactly "true". Otherwise connect()
			// with no arguments takes the host and port from the session properties.
			if (props.containsKey("mail.smtp.auth") && "true".equals(props.getProperty("mail.smtp.auth"))) {
				tr.connect(host, user, pass);
			} else {
				tr.connect();
			}
			// saveChanges must run before sending so that the MIME and Message-ID headers match
			// the content that was just set.
			msg.saveChanges();

			Address[] allRecipients = msg.getAllRecipients();
			if (allRecipients == null) {
				LOGGER.info("recipient is null");
			} else {
				LOGGER.info("Sent mail to:" + msg.getAllRecipients().length);
			}
			// Sends to every TO address added above; the message has no CC or BCC recipients.
			tr.sendMessage(msg, msg.getAllRecipients());
		} catch (NoSuchProviderException e) {
			LOGGER.severe(e.getMessage());
			throw e;
		} catch (MessagingException e) {
			LOGGER.severe("sHost=" + props.getProperty("mail.imap.host")
					+ " sUser=" + props.getProperty("user.name")
					+ " sPassword=***");
			LOGGER.severe(e.getMessage());
			throw e;
		} catch (UnsupportedEncodingException e) {
			LOGGER.severe(e.getMessage());
			throw new MessagingException(e.getMessage(), e);
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
			throw new MessagingException(e.getMessage(), e);
		} finally {
			// tr stays null when the failure happened before getTransport, so the transport is
			// closed only when one was obtained.
			if (tr != null) {
				tr.close();
			}
		}
	}

	/**
	 * Gets the message count.
	 * 
	 * @param props
	 *            the props
	 * @param user
	 *            the user
	 * @param pass
	 *            the password
	 * @param folder
	 *            the folder
	 * @param onlyUnread
	 *            the only unread
	 * @return the message count
	 * @throws MessagingException
	 */
	public int getMessageCount(Properties props, String user,
			String pass, String folder, boolean onlyUnread) throws MessagingException {

		// These diagnostic lines are logged at SEVERE level, so they appear under any ordinary
		// logger setting.
		if (LOGGER.isLoggable(Level.SEVERE)) {
			LOGGER.severe("getMessageCount - start");
			LOGGER.severe("getMessageCount(props, user=" + user + ", pass=***, folder=" + folder
					+ ", onlyUnread=" + onlyUnread + ")");
			LOGGER.severe("getMessageCount(props=" + propsForLog(props));
		}
		try {
			// 1. Показва/записва в лога данните за тоя имейл.
			initMailSettings(props);

		} catch (InvalidParameterException e) {
			LOGGER.severe(e.getMessage());
		}

		// getStore() with no argument picks the store protocol from mail.store.protocol in the
		// props, for example imap or pop3.
		Session session = Session.getInstance(props);
		Store store = session.getStore();// store може да е:imap или pop3;
		if (LOGGER.isLoggable(Level.SEVERE)) {
			LOGGER.severe("store class=" + store.getClass());
		}
		// The host always comes from mail.imap.host, whatever store protocol was chosen.
		store.connect(props.getProperty("mail.imap.host"), user, pass);
		int messageCount = 0;
		// When the store did not connect, the method returns 0 instead of throwing.
		if (!store.isConnected()) {
			LOGGER.info("NO STORE!!!");
		} else {

			Folder fldr = store.getFolder(folder);
			// The folder is opened READ_ONLY, so counting does not change any message flags.
			fldr.open(Folder.READ_ONLY);

			if (onlyUnread) {
				messageCount = fldr.getUnreadMessageCount();
			} else {
				messageCount = fldr.getMessageCount();
			}
			// close(false) closes the folder without expunging anything.
			fldr.close(false);
		}
		store.close();
		return messageCount;
	}

	/**
	 * Read.
	 * 
	 * @param props
	 *            the props
	 * @param user
	 *            the user
	 * @param pass
	 *            the password
	 * @param folder
	 *            the folder
	 * @param from
	 *            the from
	 * @param br
	 *            the br
	 * @param subjectOnly
	 *            the subject only
	 * @return the array list
	 * @throws Exception
	 */
	public ArrayList<MyMessage> read(Properties props, String user, String pass,
			String folder, int from, int br, boolean subjectOnly) throws Exception {
		// from is a 1-based message number and br is the number of messages to fetch starting at
		// from.
		Session session = null;
		Store store = null;
		int messageCount = 0;
		Folder fldr = null;
		ArrayList<MyMessage> al = new ArrayList<>();
		// Ако полето от е <=0 то от е 1
		if (from <= 0) {
			// A zero or negative start is moved to the first message.
			from = 1;

		}
		// An invalid props object is logged at FINE level only and does not stop the read.
		try {
			// 1. Показва/записва в лога данните за тоя имейл.
			initMailSettings(props);

		} catch (InvalidParameterException e) {
			LOGGER.fine(e.getMessage());
		}
		try {
			session = Session.getInstance(props);
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.severe("just before getStroe:from=" + from + ",br=" + br);
			}
			store = session.getStore();// store може да е:imap или pop3;
			if (store == null) {
				LOGGER.info("NO STORE!!!");
			} else {
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.info("store class=" + store.getClass());
				}
				store.connect(props.getProperty("mail.imap.host"), user, pass);

				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.severe("just before getFolder(\"" + folder + "\")");
				}
				fldr = store.getFolder(folder);
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.severe("just before opening folder \"" + folder + "\"");
				}
				fldr.open(Folder.READ_ONLY);
				messageCount = fldr.getMessageCount();
				// A start past the last message returns an empty list; the finally block still
				// closes the folder and the store.
				if (messageCount < from) {
					LOGGER.severe("\"from\" index is great by messageCount");
					return al;
				}
				LOGGER.severe("---1---messageCount=" + messageCount + ",br=" + br);
				// The range is trimmed to the end of the folder. For example, with
				// messageCount=10, from=8 and br=5: 8+5-1=12 is more than 10, so br becomes 10-7=3
				// and messages 8 to 10 are fetched.
				if (messageCount < from + br - 1) {
					br = messageCount - (from - 1);
				}
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.severe("---2---messageCount=" + messageCount + ",br=" + br);
				}

				Message[] messages;
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.severe("getMessages from:" + from + " to:" + (from + (br - 1)));
				}
				messages = fldr.getMessages(from, (from + (br - 1)));

				LOGGER.severe("getMessages=" + messages.length);
				messageCount = messages.length;

				if (fldr != null) {

					// Prefetches the UID and envelope data for the whole batch in one request,
					// instead of asking the server again for each message.
					FetchProfile fp = new FetchProfile();
					fp.add(UIDFolder.FetchProfileItem.UID);
					fp.add(FetchProfile.Item.ENVELOPE);
					fldr.fetch(messages, fp);
					// This cast requires a folder that supports UIDs, as IMAP folders do.
					UIDFolder uidFolder = (UIDFolder) fldr;
					int index = 0;
					for (Message message : messages) {
						MyMessage mailMessage = new MyMessage();
						if (LOGGER.isLoggable(Level.SEVERE)) {
							LOGGER.severe("get message nom:" + index);
						}
						index++;
						Long uid = uidFolder.getUID(message);

						try {

							// The MIME type check is used only as a probe. If it throws, the
							// message is re-parsed from its raw bytes by readSigned and marked as
							// signed.
							message.isMimeType("text/*"); // Може да гърмне така...
						} catch (MessagingException e) {
							LOGGER.severe(e.getMessage());
							message = readSigned(message, session);
							mailMessage.setSigned(true);
						}

						message.getReceivedDate();
						MimeMessage msg = (MimeMessage) message;

						// Fills in the body and attachments. With subjectOnly set, the body is
						// left unset and attachments are recorded by name only, with empty byte
						// arrays.
						checkMessage(msg, subjectOnly, mailMessage);

						mailMessage.setSubject(msg.getSubject());
						mailMessage.setReceivedDate(msg.getReceivedDate());
						mailMessage.setSendDate(msg.getSentDate());

						String senderMail = "";
						String sender;
						try {
							// A message without a From header makes getFrom return null. The
							// resulting NullPointerException is caught, and the name or address
							// becomes an empty string.
							sender = ((InternetAddress) msg.getFrom()[0]).getPersonal();
						} catch (NullPointerException e) {
							LOGGER.severe(e.getMessage());
							sender = "";
						}
						try {
							senderMail = ((InternetAddress) msg.getFrom()[0]).getAddress();
						} catch (NullPointerException e) {
							LOGGER.severe(e.getMessage());
							senderMail = "";
						}
						mailMessage.setFrom(senderMail);
						mailMessage.setFromName(sender);
						mailMessage.setMessUID(uid);

						LOGGER.severe("from=" + from + ",index=" + index);
						// index was already incremented, so the first message in the batch gets
						// number from. For example, from=8 gives message numbers 8, 9, 10.
						mailMessage.setMessageNom(from + (index - 1));
						al.add(mailMessage);
					}
				}

				LOGGER.severe("messageCount=" + messageCount);

			}
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
			throw e;
		} finally {
			if (fldr != null) {
				if (fldr.isOpen()) {
					fldr.close(false);
				}
			}
			if (store != null) {
				store.close();

			}
		}
		return al;
	}

	/**
	 * Check message.
	 * 
	 * @param message
	 *            the message
	 * @param subjectOnly
	 *            the subject only
	 * @param mailMessage
	 *            the mail message
	 * @throws IOException
	 *             the IO exception
	 * @throws MessagingException
	 *             the messaging exception
	 */
	private void checkMessage(Message message, boolean subjectOnly, MyMessage mailMessage)
			throws IOException, MessagingException {
		// content starts as an empty string. In subjectOnly mode it is never read and the body is
		// left unset.
		String content = "";
		// Проверява да няма атачмесит и ако яма го прочита.
		HashMap<String, byte[]> attachments = new HashMap<>();
		Object msgContent = message.getContent();
		if (msgContent instanceof Multipart) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.severe("-------------Found Email with Attachment------------------");
			}
			// A signed S/MIME message is unwrapped with BouncyCastle SMIMESigned, and only the
			// signed content is parsed when it is itself a multipart.
			if (message.isMimeType("multipart/signed") ||
					message.isMimeType("application/pkcs7-mime") ||
					message.isMimeType("application/x-pkcs7-mime")) {
				Multipart multipart;
				try {
					SMIMESigned s = new SMIMESigned((MimeMultipart) msgContent);
					MimeBodyPart signedPart = s.getContent();
					Object signedContent = signedPart.getContent();
					if (signedContent instanceof Multipart) {
						multipart = (Multipart) signedContent;
						// subjectOnly is passed both as onlyFilename and as noContent, so one flag
						// controls both attachment bytes and body text.
						content = getMessageAndAttachments(content, attachments, multipart, subjectOnly, subjectOnly);
					} else {
						if (LOGGER.isLoggable(Level.SEVERE)) {
							LOGGER.severe("Message is not multipart!!!. Do nothing!!!");
						}
					}
				} catch (Exception e) {
					// Any unwrapping failure is logged and swallowed. The message then has an
					// empty body and no attachments.
					LOGGER.severe(e.getMessage());
				}
			} else {// Обикновено съобщение без подпис.
				Multipart multipart = (Multipart) msgContent;
				content = getMessageAndAttachments(content, attachments, multipart, subjectOnly, subjectOnly);
			}
		} else { // Нито подписано нито мулти.
			// For a single-part message the content object's toString gives the body, which for a
			// text part is the decoded string.
			if (!subjectOnly) {
				content = msgContent.toString();
			}
		}
		// The attachment map is stored only when at least one named part was found, so messages
		// without attachments keep the MyMessage defaults.
		if (!attachments.isEmpty()) {
			mailMessage.setHaveAttachments(true);
			mailMessage.setAttachements(attachments);
		}

		if (!subjectOnly) { // сложи content в съобщението.
			mailMessage.setBody(content);
		}
	}

	/**
	 * Gets the message and attachments.
	 * 
	 * @param content
	 *            the content
	 * @param attachments
	 *            the attachments
	 * @param multipart
	 *            the multipart which contains attachments or content of the message
	 * @param onlyFilename
	 *            if true only filename is put in attachments
	 * @param noContent
	 *            if true content is not read
	 * @return the message and attachments
	 * @throws MessagingException
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	private String getMessageAndAttachments(String content, HashMap<String, byte[]> attachments, Multipart multipart,
			boolean onlyFilename, boolean noContent) throws MessagingException, IOException,
			UnsupportedEncodingException {
		// Walks the parts in order. Parts with a file name count as attachments, and the first
		// non-empty unnamed part becomes the body.
		for (int partIndex = 0; partIndex < multipart.getCount(); partIndex++) {
			BodyPart part = multipart.getBodyPart(partIndex);

			Object cont = part.getContent();

			// A nested multipart is recognised by the simple class name of its content, and its
			// text is taken through getText, replacing any body found earlier.
			if ("MimeMultipart".equals(cont.getClass().getSimpleName())) {

				content = !noContent ? getText(part) : "";
			} else {

				if (part.getFileName() != null) {
					// The file name is decoded from RFC 2047 encoded-words, so a non-ASCII name is
					// stored readable. Two parts with the same name leave only the later one in
					// the map.
					String fileName = MimeUtility.decodeText(part.getFileName());
					// Attachment has been found
					LOGGER.severe("Attached fileNames=" + fileName + " Size=: " + part.getSize());

					if (!onlyFilename) {
						InputStream in = part.getInputStream();

						byte byteArray[] = readInputStreamToByteArray(in);
						LOGGER.severe("getFileContent Size=" + byteArray.length);
						attachments.put(fileName, byteArray);
					} else {
						// In name-only mode the entry exists with an empty byte array, so callers
						// can list the names without downloading the data.
						attachments.put(fileName, new byte[0]);
					}
				} else {

					// Only the first non-blank text part is kept as the body. Later plain parts
					// are skipped once content has text.
					if (content == null || content.trim().length() <= 0) {
						// Не е attachment --> содержанието е тялото на
						// писмото

						content = !noContent ? part.getContent().toString() : "";
						LOGGER.severe("Content Size=:(" + content.length() + ") " + content);

					}
				}
			}
		}
		return content;
	}

	/**
	 * Move mail to the registered folder.
	 * 
	 * @param props
	 *            the props
	 * @param messUID
	 *            the message UID
	 * @param sd
	 *            the system data
	 * @throws MessagingException
	 *             the messaging exception
	 * @throws DbErrorException
	 */
	public void moveMailUIDRegistred(Properties props, long messUID, BaseSystemData sd) throws MessagingException,
			DbErrorException {
		// A value in props takes priority over the system setting. getSettingsValue is still
		// called as the argument for the default, so it can throw DbErrorException even when the
		// property is present.
		String sourceFolder = props.getProperty("mail.folder.read", sd.getSettingsValue("mail.folder.read"));
		String registredFolder = props.getProperty("mail.folder.Registred",
				sd.getSettingsValue("mail.folder.Registred"));
		moveMailUID(props, messUID, sourceFolder, registredFolder);
	}

	/**
	 * Works the same way as moveMailUIDRegistred, but moves the message into the rejected folder
	 * given by mail.folder.Rejected.
	 */
	public void moveMailUIDRejected(Properties props, long messUID, BaseSystemData sd) throws MessagingException,
			DbErrorException {
		String sourceFolder = props.getProperty("mail.folder.read", sd.getSettingsValue("mail.folder.read"));
		String rejectedFolder = props.getProperty("mail.folder.Rejected",
				sd.getSettingsValue("mail.folder.Rejected"));
		moveMailUID(props, messUID, sourceFolder, rejectedFolder);
	}

	/**
	 * Move mail.
	 * 
	 * @param props
	 *            the props
	 * @param messUID
	 *            the message UID
	 * @param folderSrc
	 *            the folder source
	 * @param folderDest
	 *            the folder destination
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void moveMailUID(Properties props, long messUID, String folderSrc, String folderDest)
			throws MessagingException {
		LOGGER.severe("moveMailUID:");
		LOGGER.severe("propertie=" + propsForLog(props));
		LOGGER.severe("messUID=" + messUID);
		LOGGER.severe("folderSrc=" + folderSrc + ", folderDest=" + folderDest);

		try {
			// 1. Показва/записва в лога данните за тоя имейл.
			initMailSettings(props);

		} catch (InvalidParameterException e) {
			LOGGER.severe(e.getMessage());
		}
		Session session = null;
		Store store = null;
		Folder dossierSrc;
		Folder dossierDest;
		Folder fldr = null;
		try {
			session = Session.getInstance(props);
			// The store protocol comes from mail.store.protocol, and the credentials come from
			// props instead of method arguments.
			store = session.getStore();

			String user = props.getProperty("user.name");
			String pass = props.getProperty("user.password");
			store.connect(props.getProperty("mail.imap.host"), user, pass);
			dossierSrc = store.getFolder(folderSrc);
			// A missing source folder raises FolderNotFoundException, which the catch below wraps
			// into a MessagingException.
			if (!dossierSrc.exists()) {
				throw new FolderNotFoundException("Folder does not exist", dossierSrc);
			}
			// READ_WRITE is needed so that the DELETED flag can be set on the source message.
			dossierSrc.open(Folder.READ_WRITE);

			Message message = ((UIDFolder) dossierSrc).getMessageByUID(messUID);

			dossierDest = store.getFolder(folderDest);
			// A missing destination is created to hold messages and then fetched again, so the
			// copy goes to the new folder.
			if (!dossierDest.exists()) {
				dossierDest.create(Folder.HOLDS_MESSAGES);
				dossierDest = store.getFolder(folderDest);
			}

			// The move is done as copy, then a DELETED flag, then an expunging close. The copy
			// happens first, so a failed copy leaves the original untouched.
			dossierSrc.copyMessages((new Message[] { message }), dossierDest);
			message.setFlag(Flags.Flag.DELETED, true);

			// close(true) expunges, which removes the flagged original from the source folder.
			dossierSrc.close(true);

		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
			throw new MessagingException("Error when move message", e);
		} finally {
			if (fldr != null) {
				if (fldr.isOpen()) {
					fldr.close(false);
				}
			}
			if (store != null) {
				store.close();
			}
		}
	}

	/**
	 * Read input stream to byte array.
	 * 
	 * @param in
	 *            the in
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private byte[] readInputStreamToByteArray(InputStream in) throws IOException {

		// Reads in 4096-byte chunks until read returns -1 and keeps the whole attachment in
		// memory. The input stream is closed here, so the caller must not reuse it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int bytes_read;
		while ((bytes_read = in.read(buf)) != -1) {
			out.write(buf, 0, bytes_read);
		}
		byte byteArray[] = out.toByteArray();
		in.close();
		out.close();
		return byteArray;
	}

	/**
	 * Replay.
	 * 
	 * @param props
	 *            the props
	 * @param messUID
	 *            the message UID
	 * @param folderSrc
	 *            the folder source
	 * @param subject
	 *            the subject
	 * @param bodymess
	 *            the body
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void replay(Properties props, long messUID,
			String folderSrc, String subject, String bodymess) throws MessagingException {

		LOGGER.severe("replay(props=" + propsForLog(props) + ")");

		LOGGER.severe("replay(props, messUID=" + messUID +
				", folderSrc=" + folderSrc + ", subject=" + subject + ", bodymess=" + bodymess + ")");
		try {
			// 1. Показва/записва в лога данните за тоя имейл.
			initMailSettings(props);

		} catch (InvalidParameterException e) {
			LOGGER.severe(e.getMessage());
		}
		Store store = null;
		Session session = null;
		Transport tr = null;
		Folder dossierSrc = null;
		try {
			session = Session.getInstance(props);
			// The store protocol is named explicitly from mail.store.protocol, rather than relying
			// on the session default.
			store = session.getStore(props.getProperty("mail.store.protocol"));
			store.connect(props.getProperty("mail.imap.host"),
					props.getProperty("user.name"),
					props.getProperty("user.password"));
			dossierSrc = store.getFolder(folderSrc);
			if (!dossierSrc.exists()) {
				throw new FolderNotFoundException("Folder does not exist", dossierSrc);
			}
			dossierSrc.open(Folder.READ_WRITE);

			Message originalMessage = ((UIDFolder) dossierSrc).getMessageByUID(messUID);
			// reply(false) addresses the reply to the original sender only. It also fills in the
			// reply subject and the In-Reply-To header.
			MimeMessage replyMsg = (MimeMessage) originalMessage.reply(false);
			// The reply is sent from the first recipient of the original, which is typically the
			// mailbox that received it.
			replyMsg.setFrom(originalMessage.getAllRecipients()[0]);
			// The default reply subject is kept unless a non-empty subject is given.
			if (subject != null && !subject.isEmpty()) {
				replyMsg.setSubject(subject, "UTF-8");
			}
			String content = getText(originalMessage);
			// The (?m)^ pattern matches at each line start, so "a\nb" becomes "> a\n> b". An
			// original with no text part gives an empty quote.
			String replyText = content == null ? "" : content.replaceAll("(?m)^", "> ");
			// A null bodymess sends only the quoted text. Otherwise the new text comes first, then
			// a blank line, then the quote.
			replyMsg.setText((bodymess == null ? "" : bodymess + "\n\n") + replyText, "UTF-8");

			tr = session.getTransport(props.getProperty("mail.transport.protocol"));
			// Вземи host директно от настройките

			final String host = props.getProperty("mail.smtp.host");
			if (props.containsKey("mail.smtp.auth") && "true".equals(props.getProperty("mail.smtp.auth"))) {
				tr.connect(host, props.getProperty("user.name"), props.getProperty("user.password"));
			} else {
				tr.connect();
			}

			replyMsg.saveChanges();

			// Sends to the original From addresses passed in here, not to the recipients stored in
			// replyMsg.
			tr.sendMessage(replyMsg, originalMessage.getFrom());

		} catch (NoSuchProviderException e) {
			LOGGER.severe(e.getMessage());
			throw e;
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
			throw new MessagingException("Error when sending mail 2", e);
		} finally {
			// The finally block closes the folder without expunging, then the store, then the
			// transport.
			if (null != dossierSrc && dossierSrc.isOpen()) {

				dossierSrc.close(false);
			}
			if (store != null) {
				store.close();
			}
			if (tr != null) {
				tr.close();
			}
		}
	}

	/**
	 * Forward.
	 * 
	 * @param props
	 *            the props
	 * @param messUID
	 *            the message UID
	 * @param folderSrc
	 *            the folder source
	 * @param subject
	 *            the subject
	 * @param bodymess
	 *            the body
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void forward(Properties props, long messUID, String folderSrc,
			String subject, String bodymess) throws MessagingException {
		LOGGER.severe("forward(props=" + propsForLog(props) + ")");

		LOGGER.severe("forward(props, messUID=" + messUID
				+ ", folderSrc=" + folderSrc + ", subject=" + subject + ", bodymess=" + bodymess + ")");
		Store store = null;
		Session session = null;
		Session session2 = null;
		Transport tr = null;
		Folder dossierSrc = null;
		try {
			// This call is inside the try block, so invalid props are wrapped into a
			// MessagingException here, instead of only being logged as in the other methods.
			initMailSettings(props);

			// Registers content handlers on the process-wide default command map, so that text,
			// multipart and message/rfc822 parts can be written. This affects every later use of
			// the default map.
			MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();

			mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
			mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
			mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
			mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
			mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
			CommandMap.setDefaultCommandMap(mc);

			session = Session.getInstance(props);
			store = session.getStore();
			store.connect(props.getProperty("mail.imap.host"),
					props.getProperty("user.name"),
					props.getProperty("user.password"));
			dossierSrc = store.getFolder(folderSrc);
			if (!dossierSrc.exists()) {
				throw new FolderNotFoundException("Folder does not exist", dossierSrc);
			}

			dossierSrc.open(Folder.READ_WRITE);

			Message forwardedMsg = ((UIDFolder) dossierSrc).getMessageByUID(messUID);
			// A second session is built from the same props to create and send the outgoing
			// message.
			session2 = Session.getInstance(props);

			// Create the message part
			MimeMessage message = new MimeMessage(session2);
			// The forward goes from the original's first recipient back to its first sender
			// address.
			message.setFrom(forwardedMsg.getAllRecipients()[0]);
			message.addRecipient(Message.RecipientType.TO, forwardedMsg.getFrom()[0]);

			message.setSubject(subject, "UTF-8");

			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp = new MimeBodyPart();

			mbp.setText(bodymess, "UTF-8");
			mp.addBodyPart(mbp);

			mbp = new MimeBodyPart();

			// The original message is attached whole as a message/rfc822 part after the text part.
			mbp.setContent(forwardedMsg, "message/rfc822");
			mp.addBodyPart(mbp);

			message.setContent(mp);

			tr = session2.getTransport(props.getProperty("mail.transport.protocol"));
			// Uses the same rule as sent: credentials are sent only when mail.smtp.auth is exactly
			// "true".
			if (props.containsKey("mail.smtp.auth") && "true".equals(props.getProperty("mail.smtp.auth"))) {
				tr.connect(props.getProperty("mail.smtp.host"),
						props.getProperty("user.name"),
						props.getProperty("user.password"));
			} else {
				tr.connect();
			}

			message.saveChanges();
			tr.sendMessage(message, message.getAllRecipients());

		} catch (NoSuchProviderException e) {
			LOGGER.severe(e.getMessage());
			throw e;
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
			throw new MessagingException("Error when forward mail (see SystemLog for details)", e);
		} finally {
			if (null != dossierSrc && dossierSrc.isOpen()) {
				dossierSrc.close(false);
			}
			if (store != null) {
				store.close();
			}
			if (tr != null) {
				tr.close();
			}
		}
	}

	// Изземва текст от писмо(т.е стринга след хедъра)
	/**
	 * Gets the text.
	 * 
	 * @param p
	 *            the p
	 * @return the text
	 * @throws MessagingException
	 *             the messaging exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private String getText(Part p) throws MessagingException, IOException {
		// A text part returns its decoded string directly, which is the end of the recursion.
		if (p.isMimeType("text/*")) {
			LOGGER.severe("------------");
			String s = (String) p.getContent();

			return s;
		}

		// For alternatives, HTML wins. Plain text is kept as a fallback, and the first part that
		// is neither text/plain nor text/html returns its own text immediately.
		if (p.isMimeType("multipart/alternative")) {
			Multipart mp = (Multipart) p.getContent();
			String s = null;
			String text = null;

			for (int i = 0; i < mp.getCount(); i++) {
				Part bp = mp.getBodyPart(i);
				if (bp.isMimeType("text/plain")) {

					if (text == null) {
						text = getText(bp);
					}
				} else if (bp.isMimeType("text/html")) {

					s = getText(bp);
					if (s != null) {
						return s;
					}
				} else {

					return getText(bp);
				}
			}
			return text;
		} else if (p.isMimeType("multipart/*")) {

			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				String s = getText(mp.getBodyPart(i));
				if (s != null) {
					return s;
				}
			}
		}
		// Null means no text part was found, for example an attachment-only part.
		return null;

	}

	/**
	 * Reads a signed message.
	 * 
	 * @param msgOriginal
	 *            orginal signed message
	 * @param session
	 *            used to create multipart object;
	 * @return MimeMessage containing the content of the signed message
	 * @throws MessagingException
	 * @throws IOException
	 */
	private MimeMessage readSigned(Message msgOriginal, Session session)
			throws MessagingException, IOException {

		// Writes the message to bytes and parses a new MimeMessage from them. The copy is detached
		// from the folder and has its own fully parsed content.
		MimeMessage msg = (MimeMessage) msgOriginal;

		// get ByteArrayOutputStream
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		msg.writeTo(bos);
		bos.close();

		// SharedByteArrayInputStream lets the parsed parts share the one byte buffer instead of
		// copying it.
		SharedByteArrayInputStream bis = new SharedByteArrayInputStream(bos.toByteArray());
		// creating new MimeMessage and reading from byte[] it is creating new content and resolve circular reference
		MimeMessage cmsg = new MimeMessage(session, bis);

		return cmsg;
	}

	/**
	 * Loads the defined parameter stored in the .property file
	 * 
	 * @param propFile
	 *            - if the path is defined there must be '/'
	 *            for example -> /app/configuration.properties
	 * @return
	 * @throws Exception
	 */
	public static Properties loadProps(String propFile) throws Exception {
		Properties props = new Properties();

		// The file is looked up on the classpath. A missing resource gives a null URL, so the next
		// line throws NullPointerException, which is logged and rethrown.
		URL url = Mailer.class.getClassLoader().getResource(propFile);
		try {
			LOGGER.severe("Path to conf file=" + url.getFile());
			try (InputStream in = url.openStream()) {
				props.load(in);
			}
		} catch (NullPointerException e) {
			LOGGER.severe("Не е намерен файл-а "
					+ propFile);
			throw e;
		} catch (IOException e) {
			LOGGER.severe("Не е намерен файл-а "
					+ propFile);
			throw e;

		}
		return props;
	}

	/**
	 * Checks the props, logs every key with the password masked, and adds an SSL socket factory
	 * when IMAP or POP3 STARTTLS is enabled. It throws for null props or a missing SMTP host or
	 * transport protocol key.
	 */
	private void initMailSettings(Properties props) throws InvalidParameterException {
		if (props == null) {
			throw new InvalidParameterException("props is null!!!");
		}

		LOGGER.severe("============== mail properties ============\n");

		// The supplier form builds the property dump only when SEVERE is loggable. The dump is
		// logged before the key checks, so incomplete props still appear in the log.
		LOGGER.severe(() -> {
			StringBuilder buffer = new StringBuilder();

			props.forEach((key, value) -> {
				buffer.append(" Key :").append(key).append(", Value :")
						.append("user.password".equals(key) ? "***" : value).append(",\n");
			});

			return buffer.toString();
		});

		if (!props.containsKey("mail.smtp.host")) {
			throw new InvalidParameterException("mail.smtp.host is null!!!");
		}
		if (!props.containsKey("mail.transport.protocol")) {
			throw new InvalidParameterException("mail.transport.protocol is null!!!");
		}

		// Either mail.imap.starttls.enable or mail.pop3.starttls.enable equal to "true" triggers
		// this branch, but the keys written below are the imap ones in both cases.
		if (!props.isEmpty() && (props.getProperty("mail.imap.starttls.enable") != null && props.getProperty("mail.imap.starttls.enable").equals("true") ||
				props.getProperty("mail.pop3.starttls.enable") != null && props.getProperty("mail.pop3.starttls.enable").equals("true"))) {
			LOGGER.severe("mail.imap.starttls.enable is enabled!!!");

			MailSSLSocketFactory sf = null;
			try {
				sf = new MailSSLSocketFactory();
			} catch (GeneralSecurityException ex) {
				LOGGER.severe(ex.getMessage());
			}
			// These puts change the caller's Properties object, so the SSL settings stay in it for
			// later calls and for the Session built afterwards.
			props.put("mail.imap.ssl.checkserveridentity", "true");
			props.put("mail.imap.ssl.socketFactory", sf);

		} else {
			LOGGER.severe("mail.imap.starttls.enable is disabled!!!");
		}
	}

	/**
	 * Loads one message by UID with its full body and attachments (subjectOnly is false). Unlike
	 * read, it does not set a message number.
	 */
	public MyMessage getMessage(Properties props, long messUID,
			String folderSrc) throws MessagingException {
		MyMessage mailMessage = null;
		try {
			initMailSettings(props);
		} catch (InvalidParameterException e) {
			LOGGER.warning(e.getMessage());
		}

		Store store = null;
		Session session = null;
		Transport tr = null;
		Folder dossierSrc = null;
		try {
			session = Session.getInstance(props);
			store = session.getStore(props.getProperty("mail.store.protocol"));
			store.connect(props.getProperty("mail.imap.host"),
					props.getProperty("user.name"),
					props.getProperty("user.password"));
			dossierSrc = store.getFolder(folderSrc);
			if (!dossierSrc.exists()) {
				throw new FolderNotFoundException("Folder does not exist", dossierSrc);
			}
			// The folder is opened READ_WRITE, but it is closed with close(false) in finally, so
			// nothing is expunged.
			dossierSrc.open(Folder.READ_WRITE);

			Message message = ((UIDFolder) dossierSrc).getMessageByUID(messUID);
			mailMessage = new MyMessage();

			try {

				// Uses the same probe as read: a MessagingException here leads to the raw-bytes
				// re-parse and a signed flag.
				message.isMimeType("text/*"); // Може да гърмне така...
			} catch (MessagingException e) {
				LOGGER.warning(e.getMessage());
				message = readSigned(message, session);
				mailMessage.setSigned(true);
			}

			message.getReceivedDate();
			MimeMessage msg = (MimeMessage) message;
			checkMessage(msg, false, mailMessage);

			mailMessage.setSubject(msg.getSubject());
			mailMessage.setReceivedDate(msg.getReceivedDate());
			mailMessage.setSendDate(msg.getSentDate());

			String senderMail = "";
			String sender;
			try {
				sender = ((InternetAddress) msg.getFrom()[0]).getPersonal();
			} catch (NullPointerException e) {
				LOGGER.warning("No sender!!!" + e.getMessage());
				sender = "";
			}
			try {
				senderMail = ((InternetAddress) msg.getFrom()[0]).getAddress();
			} catch (NullPointerException e) {
				LOGGER.warning("No sender MAIL!!!" + e.getMessage());
				senderMail = "";
			}
			mailMessage.setFrom(senderMail);
			mailMessage.setFromName(sender);
			mailMessage.setMessUID(messUID);

		} catch (
				NoSuchProviderException e) {
			LOGGER.warning("Error when loading message:" + e.getMessage());

			throw e;
		} catch (Exception e) {
			LOGGER.warning("Error when loading mail 2:" + e.getMessage());

			throw new MessagingException("Error when loading message 2", e);
		} finally {

			if (dossierSrc != null) {
				if (dossierSrc.isOpen()) {
					dossierSrc.close(false); // С True се трие писмото!!!
				}
			}
			if (store != null) {
				store.close();
			}
			if (tr != null) {
				tr.close();
			}
		}
		return mailMessage;
	}

	/**
	 * Тотално трие писмо.
	 * 
	 * @param props
	 *            the props
	 * @param messUID
	 *            the mess UID
	 * @param folderSrc
	 *            the folder source
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void delete(Properties props, long messUID, String folderSrc) throws MessagingException {
		LOGGER.info("delete(props=" + propsForLog(props) + ")");

		try {
			initMailSettings(props);
		} catch (InvalidParameterException e) {
			LOGGER.severe(e.getMessage());
		}

		Store store = null;
		Session session = null;
		Transport tr = null;
		Folder dossierSrc = null;
		try {
			session = Session.getInstance(props);
			store = session.getStore(props.getProperty("mail.store.protocol"));
			store.connect(props.getProperty("mail.imap.host"),
					props.getProperty("user.name"),
					props.getProperty("user.password"));
			dossierSrc = store.getFolder(folderSrc);
			if (!dossierSrc.exists()) {
				throw new FolderNotFoundException("Folder does not exist", dossierSrc);
			}
			dossierSrc.open(Folder.READ_WRITE);

			// An unknown UID gives null, and in that case the method does nothing and reports no
			// error.
			Message message = ((UIDFolder) dossierSrc).getMessageByUID(messUID);
			if (message != null) {
				message.setFlag(Flags.Flag.DELETED, true);
				// expunge removes the flagged message permanently and at once, while the folder
				// stays open. The finally block then closes the folder without a second expunge.
				dossierSrc.expunge();
			}

		} catch (NoSuchProviderException e) {
			LOGGER.severe("Error when delete message:" + e.getMessage());
			throw e;
		} catch (Exception e) {
			LOGGER.severe("Error when delete message 2:" + e.getMessage());
			throw new MessagingException("Error delete message 2", e);
		} finally {

			if (dossierSrc != null) {
				if (dossierSrc.isOpen()) {
					dossierSrc.close(false); // С True се трие писмо!!!
				}
			}
			// The store is closed after the folder, and tr is never assigned in this method, so
			// only the folder and the store are released.
			if (store != null) {
				store.close();
			}
			if (tr != null) {
				tr.close();
			}
		}
	}
}
