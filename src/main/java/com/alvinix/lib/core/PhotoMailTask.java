/*
 * Builds a two-part message, a text body and the JPEG photo as an attachment, sent from and to the
 * stored sender address over SMTP with the stored server settings. run does network work and
 * blocks, so it is started on its own thread; SmsCommandProcessor does this once the camera
 * returns the picture.
 */
package com.alvinix.lib.core;

import android.content.Context;
import android.util.Log;

import com.alvinix.AntiTheftSettings;
import com.alvinix.mobile.comodoantitheft.R;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/** E-mails a photo through the stored SMTP settings, from the sender address to itself. */
class PhotoMailTask implements Runnable {

	private final Context context;

	private final AntiTheftSettings settings;

	private final byte[] photo;

	PhotoMailTask(Context context, AntiTheftSettings settings, byte[] photo) {
		this.context = context;
		this.settings = settings;
		this.photo = photo;
	}

	@Override
	public void run() {
		String username = this.settings.getSmtpUsername();
		Properties properties = new Properties();
		properties.put("mail.smtp.host", this.settings.getSmtpServer());
		properties.put("mail.smtp.port", String.valueOf(this.settings.getSmtpPort()));
		// Authentication is asked for only when a username is stored; the mail setup dialog stores
		// an empty username when its authentication box is unticked.
		properties.put("mail.smtp.auth", String.valueOf(username.length() > 0));
		properties.put("mail.smtp.starttls.enable", "true");
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(properties));
			InternetAddress address = new InternetAddress(this.settings.getSenderAddress());
			message.setFrom(address);
			message.setRecipient(Message.RecipientType.TO, address);
			message.setSubject(this.context.getString(R.string.antitheft_photo_mail_subject));
			MimeBodyPart text = new MimeBodyPart();
			text.setText(this.context.getString(R.string.antitheft_photo_mail_body));
			MimeBodyPart picture = new MimeBodyPart();
			picture.setDataHandler(new DataHandler(new ByteArrayDataSource(this.photo, "image/jpeg")));
			picture.setFileName("photo.jpg");
			message.setContent(new MimeMultipart(text, picture));
			// Must match the auth property above: credentials are passed only when a username
			// exists.
			if (username.length() > 0) {
				Transport.send(message, username, this.settings.getSmtpPassword());
			} else {
				Transport.send(message);
			}
		} catch (MessagingException e) {
			// A failed send is only logged; the photo is not kept or retried.
			Log.e("PhotoMailTask", e.getMessage(), e);
		}
	}
}
