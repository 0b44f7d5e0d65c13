/*
 * Runs Mailer against a GreenMail server that is started fresh before each test, with SMTP and
 * IMAP on free ports and two mailbox users, and stopped after it. props builds the connection
 * settings for that server, so it can only be called after the server has started. deliver sends
 * plain letters from OTHER to ME and reads them back without marking them read. The tests then
 * send, read, count, fetch, delete, move, reply to and forward letters in the same mailbox and
 * check subjects, bodies, attachments and the read state. A signed S/MIME letter is put straight
 * into the mailbox, bypassing SMTP.
 */
package com.ib.system.mail;

import static org.junit.jupiter.api.Assertions.*;

import com.ib.system.BaseSystemData;
import com.ib.system.TestDb;
import com.ib.system.exceptions.InvalidParameterException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.net.ssl.SSLHandshakeException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Mailer срещу истински пощенски сървър (GreenMail, SMTP и IMAP на свободни портове на localhost). */
class MailerTest {

	/**
	 * The two mailboxes registered on the server in start: tests send from OTHER to ME, and
	 * replies and forwards are expected to go back to OTHER.
	 */
	private static final String ME = "mailq@ib.example", OTHER = "other8000@ib.example";

	/**
	 * A new server for every test, so each INBOX starts empty; counts such as 3 and sizes such as
	 * 1 rest on that.
	 */
	private GreenMail mail;
	/**
	 * Login settings for ME, rebuilt in start for every test because the ports change with each
	 * server.
	 */
	private Properties props;
	private final Mailer mailer = new Mailer();

	@BeforeEach
	void start() {
		// dynamicPort keeps the SMTP+IMAP setup but asks for free ports instead of the fixed test
		// ports.
		mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
		mail.start();
		// Arguments are address, login and password; the login "mailq" and password "pw8000" are
		// what props and read use for ME.
		mail.setUser(ME, "mailq", "pw8000");
		mail.setUser(OTHER, "other8000", "pw8001");
		// Must come after mail.start(), because props reads the ports from the running servers.
		props = props("mailq", "pw8000");
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	private Properties props(String user, String pass) {
		Properties p = new Properties();
		p.put("mail.transport.protocol", "smtp");
		p.put("mail.smtp.host", "127.0.0.1");
		// Taken from the running server, since the port is only known after start.
		p.put("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		p.put("mail.smtp.auth", "true");
		p.put("mail.store.protocol", "imap");
		p.put("mail.imap.host", "127.0.0.1");
		p.put("mail.imap.port", String.valueOf(mail.getImap().getPort()));
		// The credentials also travel in the properties: getMessage, delete, moveMailUID, replay
		// and forward are called with props alone and get no other login arguments.
		p.put("user.name", user);
		p.put("user.password", pass);
		return p;
	}

	/** Праща обикновени писма от OTHER до ME и ги връща прочетени от INBOX (с mail.imap.peek, без да стават прочетени). */
	private List<MyMessage> deliver(String... subjects) throws Exception {
		// Settings for OTHER, so each letter is sent logged in as the sender.
		Properties p = props("other8000", "pw8001");
		for (String s : subjects) {
			mailer.sent(Mailer.Content.PLAIN, p, "other8000", "pw8001", OTHER, "Друг", ME, s, "текст " + s, null);
		}
		Properties peek = props("mailq", "pw8000");
		// With mail.imap.peek reading does not set the Seen flag, so the delivered letters still
		// count as unread afterwards.
		peek.put("mail.imap.peek", "true");
		// Reads positions 1 to 100, far more than any test delivers, so every delivered letter
		// comes back.
		return mailer.read(peek, "mailq", "pw8000", "INBOX", 1, 100, false);
	}

	@Test
	void sentWithAttachmentIsReadBack() throws Exception {
		ArrayList<DataSource> att = new ArrayList<>();
		ByteArrayDataSource ds = new ByteArrayDataSource(new byte[] { 1, 2, 3 }, "application/octet-stream");
		// A non-ASCII file name, which the read side must give back unchanged as the attachment
		// key.
		ds.setName("данни.bin");
		att.add(ds);
		// An invalid address sits next to ME; the test expects the letter to reach ME exactly once
		// anyway.
		ArrayList<String> to = new ArrayList<>(List.of("not-an-address", ME));
		mailer.sent(Mailer.Content.PLAIN, props, "mailq", "pw8000", OTHER, "Подател", to, "Тема 8000", "Здравей", att);

		List<MyMessage> read = mailer.read(props, "mailq", "pw8000", "INBOX", 1, 10, false);
		assertEquals(1, read.size());
		MyMessage m = read.get(0);
		assertEquals("Тема 8000", m.getSubject());
		// trim because the body may come back with a trailing line break.
		assertEquals("Здравей", m.getBody().trim());
		assertEquals(OTHER, m.getFrom());
		assertEquals("Подател", m.getFromName());
		// Attachments come back as a map from file name to bytes.
		assertArrayEquals(new byte[] { 1, 2, 3 }, m.getAttachements().get("данни.bin"));
	}

	@Test
	void sentWithoutSmtpHostIsRejected() {
		// With no SMTP host the send is expected to fail with InvalidParameterException instead of
		// a mail error.
		props.remove("mail.smtp.host");
		assertThrows(InvalidParameterException.class, () -> mailer.sent(Mailer.Content.HTML, props, "mailq", "pw8000", ME, "",
				ME, "s", "<b>b</b>", null));
	}

	@Test
	void signedMessageIsReadWithContent() throws Exception {
		// A throwaway RSA key; the certificate below is self-signed with it and valid from one day
		// before now to one day after (86400000 ms = 24 h).
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=mailq8000");
		long now = System.currentTimeMillis();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(8000), new Date(now - 86400000L), new Date(now + 86400000L), name, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		SMIMESignedGenerator gen = new SMIMESignedGenerator();
		// The generator signs with SHA256withRSA and the private key, and the certificate is
		// embedded so the signature carries its own signer.
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), cert));
		gen.addCertificates(new JcaCertStore(List.of(cert)));

		// The signed payload is a multipart/mixed with a text part and an a.txt attachment,
		// wrapped in one body part because generate takes a MimeBodyPart.
		MimeMultipart mixed = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("подписан текст", "UTF-8");
		mixed.addBodyPart(text);
		MimeBodyPart file = new MimeBodyPart();
		file.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource("съдържание", "text/plain; charset=UTF-8")));
		file.setFileName("a.txt");
		mixed.addBodyPart(file);
		MimeBodyPart content = new MimeBodyPart();
		content.setContent(mixed);

		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress(OTHER));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(ME));
		msg.setSubject("Подписано", "UTF-8");
		MimeMultipart signed = gen.generate(content);
		// The content type of the signed multipart, which holds its boundary and protocol, must be
		// set with it or the parts could not be split again.
		msg.setContent(signed, signed.getContentType());
		// saveChanges writes the MIME headers that follow from the content before delivery.
		msg.saveChanges();
		// Put straight into the mailq user's mailbox, skipping SMTP.
		mail.getUserManager().getUser("mailq").deliver(msg);

		// read is expected to look inside the signature and find the text and the attachment of
		// the inner multipart.
		MyMessage m = mailer.read(props, "mailq", "pw8000", "INBOX", 1, 10, false).get(0);
		assertEquals("Подписано", m.getSubject());
		assertEquals("подписан текст", m.getBody().trim());
		assertEquals("съдържание", new String(m.getAttachements().get("a.txt"), "UTF-8"));
	}

	@Test
	void countGetMessageAndDeleteActOnNamedMessage() throws Exception {
		// Three letters come back in delivery order, so index 1 is "две" and index 0 is "едно".
		List<MyMessage> in = deliver("едно", "две", "три");
		// false counts all letters and true only unread ones; both are 3 here because deliver
		// peeked.
		assertEquals(3, mailer.getMessageCount(props, "mailq", "pw8000", "INBOX", false));
		assertEquals(3, mailer.getMessageCount(props, "mailq", "pw8000", "INBOX", true));

		// Without peek in props the fetch sets the Seen flag, so the unread count drops from 3 to
		// 2 while the total stays 3.
		MyMessage two = mailer.getMessage(props, in.get(1).getMessUID(), "INBOX"); // чете го: става прочетено
		assertEquals("две", two.getSubject());
		assertEquals("текст две", two.getBody().trim());
		assertEquals(3, mailer.getMessageCount(props, "mailq", "pw8000", "INBOX", false));
		assertEquals(2, mailer.getMessageCount(props, "mailq", "pw8000", "INBOX", true));

		mailer.delete(props, in.get(0).getMessUID(), "INBOX");
		// After deleting the first letter the two left must be "две" and "три", in that order.
		List<MyMessage> left = mailer.read(props, "mailq", "pw8000", "INBOX", 1, 10, true);
		assertEquals(List.of("две", "три"), List.of(left.get(0).getSubject(), left.get(1).getSubject()));
	}

	@Test
	void moveToRegistredFolderFromSettings() throws Exception {
		TestDb.init();
		// The rows are deleted first so the inserts do not clash with rows from an earlier run.
		TestDb.exec("DELETE FROM SYSTEM_OPTIONS WHERE ID IN (8000, 8001)",
				"INSERT INTO SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) VALUES (8000, 'mail.folder.read', 'INBOX')",
				"INSERT INTO SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) VALUES (8001, 'mail.folder.Registred', 'Registred8000')");
		List<MyMessage> in = deliver("първо", "второ");

		// The target folder name exists only in SYSTEM_OPTIONS, so the move relies on the
		// BaseSystemData built after those inserts.
		mailer.moveMailUIDRegistred(props, in.get(1).getMessUID(), new BaseSystemData());

		// Registred8000 is not created by the test; it is expected to hold exactly the moved
		// letter.
		List<MyMessage> moved = mailer.read(props, "mailq", "pw8000", "Registred8000", 1, 10, false);
		assertEquals(1, moved.size());
		assertEquals("второ", moved.get(0).getSubject());
		List<MyMessage> left = mailer.read(props, "mailq", "pw8000", "INBOX", 1, 10, true);
		assertEquals(1, left.size());
		assertEquals("първо", left.get(0).getSubject());
	}

	@Test
	void replayAndForwardGoToSenderOfNamedMessage() throws Exception {
		List<MyMessage> in = deliver("въпрос 1", "въпрос 2");

		// Reply to the second letter and forward the first; both are expected to go to their
		// sender, OTHER.
		mailer.replay(props, in.get(1).getMessUID(), "INBOX", "Отговор: справка по преписка 42", "Справката е изпратена.");
		mailer.forward(props, in.get(0).getMessUID(), "INBOX", "Препратено 8000", "виж долу");

		Properties other = props("other8000", "pw8001");
		// OTHER's INBOX, where the reply is expected first and the forward second, in sending
		// order.
		List<MyMessage> got = mailer.read(other, "other8000", "pw8001", "INBOX", 1, 10, false);
		assertEquals(2, got.size());
		assertEquals("Отговор: справка по преписка 42", got.get(0).getSubject());
		// The reply body is the new text, a blank line, then the original body quoted with "> ";
		// \r is removed because MIME lines end in CRLF.
		assertEquals("Справката е изпратена.\n\n> текст въпрос 2", got.get(0).getBody().trim().replace("\r", ""));
		assertEquals("Препратено 8000", got.get(1).getSubject());
		assertEquals("виж долу", got.get(1).getBody().trim());
		// getReceivedMessages holds every letter the server took in, including the delivered
		// questions, so the checks pick letters by subject.
		for (MimeMessage fwd : mail.getReceivedMessages()) {
			if ("Отговор: справка по преписка 42".equals(fwd.getSubject())) {
				assertEquals(ME, ((InternetAddress) fwd.getFrom()[0]).getAddress());
			}
			if ("Препратено 8000".equals(fwd.getSubject())) {
				assertEquals(ME, ((InternetAddress) fwd.getFrom()[0]).getAddress());
				// The forward is expected to carry the original letter as a nested message in its
				// second body part.
				MimeMessage orig = (MimeMessage) ((MimeMultipart) fwd.getContent()).getBodyPart(1).getContent();
				assertEquals("въпрос 1", orig.getSubject());
			}
		}
	}

	@Test
	void starttlsRejectsUntrustedServerCertificate() throws Exception {
		// This server offers IMAPS with a self-signed certificate that the default trust store
		// does not accept.
		GreenMail imaps = new GreenMail(ServerSetupTest.IMAPS.dynamicPort()); // самоподписан сертификат на GreenMail
		imaps.start();
		try {
			imaps.setUser(ME, "mailq", "pw8000");
			props.put("mail.imap.port", String.valueOf(imaps.getImaps().getPort()));
			props.put("mail.imap.ssl.enable", "true");
			// IMAP goes to the IMAPS port with SSL on, so the TLS handshake happens before any
			// login.
			props.put("mail.imap.starttls.enable", "true");
			MessagingException e = assertThrows(MessagingException.class,
					() -> mailer.getMessageCount(props, "mailq", "pw8000", "INBOX", false));
			// The cause must be the handshake failure, showing the rejection comes from
			// certificate checking and not from login or the folder.
			assertInstanceOf(SSLHandshakeException.class, e.getCause());
		} finally {
			imaps.stop();
		}
	}

	@Test
	void moveOfMissingMessageIsReported() throws Exception {
		deliver("едно");
		// Only one letter exists, so UID 8000 is not expected to be there; the move must report
		// that with MessagingException instead of doing nothing.
		assertThrows(MessagingException.class, () -> mailer.moveMailUID(props, 8000L, "INBOX", "Registred8000"));
	}

	@Test
	void replayQuotesTextOfMultipartOriginal() throws Exception {
		ArrayList<DataSource> att = new ArrayList<>();
		// One attachment makes the original a multipart, so the reply must find the text part to
		// quote.
		att.add(new ByteArrayDataSource(new byte[] { 1 }, "application/octet-stream"));
		mailer.sent(Mailer.Content.PLAIN, props("other8000", "pw8001"), "other8000", "pw8001", OTHER, "Друг", ME, "с файл",
				"текст с файл", att);
		// The UID of the one letter just received.
		long uid = mailer.read(props, "mailq", "pw8000", "INBOX", 1, 10, true).get(0).getMessUID();

		mailer.replay(props, uid, "INBOX", "Отговор", "Получено.");

		MyMessage got = mailer.read(props("other8000", "pw8001"), "other8000", "pw8001", "INBOX", 1, 10, false).get(0);
		// Only the text part is quoted, not the attachment.
		assertEquals("Получено.\n\n> текст с файл", got.getBody().trim().replace("\r", ""));
	}
}
