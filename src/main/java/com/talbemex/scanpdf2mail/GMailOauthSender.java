/*
 * Builds a multipart email and sends it over SMTP with STARTTLS required. Instead of a password,
 * it authenticates with a base64 token command that must get reply code 235. Callers set the
 * subject, body, recipients, user and port, may add file attachments, and then call sendMail.
 * sendMail connects, appends the body as the last part and sends. The multipart is created once
 * per instance and collects every attachment and body part, so one instance serves one message.
 */
package com.talbemex.scanpdf2mail;

import android.util.Log;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class GMailOauthSender {

	/**
	 * _sport keeps the raw port text given to setPort, even when parsing it failed.
	 */
	String _user, _sport;

	String _from;
	String _subject;
	String _body;

	String _host;
	int _port;
	Multipart _multipart;
	private boolean _auth;

	private boolean _debuggable;

	/**
	 * connectToSmtp sets this, and sendMail then uses it to build the MimeMessage, so the
	 * connection has to be made before the message is created.
	 */
	private Session session;

	String[] _to;

	public GMailOauthSender() {		
		_multipart = new MimeMultipart();
	}

	/**
	 * Sets STARTTLS as enabled and required and turns SASL off. It connects with a null password,
	 * then sends the base64-encoded user and token as a raw command. issueCommand throws unless
	 * the server replies 235. Returns the connected transport.
	 */
	public SMTPTransport connectToSmtp(String host, int port, String userEmail,
			String tokenKey, boolean debug) throws Exception {

		Properties props = new Properties();
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.starttls.required", "true");
		props.put("mail.smtp.sasl.enable", "false");

		session = Session.getInstance(props);

		session.setDebug(debug);
		// With a null URLName, the host, port and user come from the connect call instead.
		final URLName unusedUrlName = null;
		SMTPTransport transport = new SMTPTransport(session, unusedUrlName);
		// If the password is non-null, SMTP tries to do AUTH LOGIN.
		Log.e("", "transport.isConnected() " + transport.isConnected());
		transport.connect(host, port, userEmail, null);
		byte[] oauth_token = BASE64EncoderStream.encode(String.format("", userEmail, tokenKey)
				.getBytes());
		Log.e("", " your res is " + BASE64DecoderStream.decode("".getBytes()).toString());
		Log.e("", "transport.isConnected() " + transport.isConnected());
		transport.issueCommand("" + new String(oauth_token), 235);

		Log.e("", "transport.isConnected() " + transport.isConnected());
		return transport;
	}

	/**
	 * fileName is the attachment name the recipient sees, independent of filePath. FileDataSource
	 * opens the file only when the message is written, so a bad path surfaces at send time.
	 */
	public void addAttachment(String filePath, String fileName)
			throws Exception {
		Log.e("", "ADD Attchment Called" + fileName + "file path" + filePath);
		BodyPart messageBodyPart = new MimeBodyPart();

		FileDataSource source = new FileDataSource(filePath);

		messageBodyPart.setDataHandler(new DataHandler(source));

		messageBodyPart.setFileName(fileName);

		_multipart.addBodyPart(messageBodyPart);

	}

	/**
	 * Only _to[0] is read, but it may hold several comma-separated addresses. Any exception is
	 * logged and turned into false. Calling this twice on one instance adds a second body part to
	 * the same multipart.
	 */
	public synchronized boolean sendMail(String tokenkey) {
		String subject = _subject;
		String body = _body;
		String sender = _user;
		String recipients = _to[0];
		Log.e("", "subject  " + _subject + "   body " + _body + "    USER "
				+ sender + "recipients" + recipients + " port no " + _port);
		try {
			SMTPTransport smtpTransport = connectToSmtp("",
					_port, sender, tokenkey, true);
			Log.e("", "fine 1");
			MimeMessage message = new MimeMessage(session);

			Log.e("", "fine 2");
			DataHandler handler = new DataHandler(new ByteArrayDataSource(body
					.getBytes(), "text/plain"));
			message.setSender(new InternetAddress(sender));
			message.setSubject(subject);

			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setDataHandler(handler);
			_multipart.addBodyPart(messageBodyPart);

			message.setContent(_multipart);

			Log.e("", "fine 3");

			if (recipients.indexOf(',') > 0)
				message.setRecipients(Message.RecipientType.TO, InternetAddress
						.parse(recipients));
			else
				message.setRecipient(Message.RecipientType.TO,
						new InternetAddress(recipients));

			smtpTransport.sendMessage(message, message.getAllRecipients());

			Log.e("", "fine 4");
			return true;

		} catch (Exception e) {
			Log.d("test", e.getMessage());
			return false;
		}

	}

	public String getBody() {
		return _body;
	}

	public void setBody(String _body) {
		this._body = _body;
	}

	public void setTo(String[] toArr) {
		this._to = toArr;
	}

	public void setFrom(String string) {
		this._from = string;
	}

	public void setSubject(String string) {
		this._subject = string;
	}

	public void setHost(String _host) {
		this._host = _host;
	}

	public void setUser(String _user) {
		this._user = _user;
	}

	/**
	 * A string that is not a number leaves _port at its previous value, which is 0 if it was never
	 * set. For example, "587" sets 587, while "abc" keeps the old port.
	 */
	public void setPort(String sport) {
		try {
			this._port = Integer.parseInt(sport);
		} catch (Exception e) {
			Log.e("", "_port incorrect.....");
		}
		this._sport = sport;

	}
}
