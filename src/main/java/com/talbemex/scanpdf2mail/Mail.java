package com.talbemex.scanpdf2mail;

import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

/**
 * Sends the mail through SMTP with a login by user and password, using STARTTLS when the server
 * offers it. The setters and the attachment list are those of GMailOauthSender.
 */
public class Mail extends GMailOauthSender {

	private String _pass;

	public Mail(String user, String pass) {
		setUser(user);
		_pass = pass;
	}

	/**
	 * Throws AuthenticationFailedException when the login is refused and MessagingException when
	 * the server can't be reached.
	 */
	public boolean send() throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", _host);
		props.put("mail.smtp.port", String.valueOf(_port));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");

		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(_from));
		InternetAddress[] addressTo = new InternetAddress[_to.length];
		for (int i = 0; i < _to.length; i++)
			addressTo[i] = new InternetAddress(_to[i]);
		message.setRecipients(Message.RecipientType.TO, addressTo);
		message.setSubject(_subject);

		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(_body);
		_multipart.addBodyPart(messageBodyPart, 0);
		message.setContent(_multipart);

		Transport.send(message, _user, _pass);
		return true;
	}
}
