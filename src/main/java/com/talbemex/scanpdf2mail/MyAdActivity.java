/*
 * Sends captured images by e-mail or FTP from a background thread and reports progress to this
 * screen. onCreate reads the send method and an optional single file path from the intent, starts
 * a periodic network check, builds mProgressHandler and then starts a worker thread that calls
 * sendEmailWithLocation, SendEmail or SendFTP. Each send first calls GetFilesPathToSend, which
 * either wraps the single path or reads the not-yet-uploaded images from DBAdapter, converting
 * them to PDFs or drawing Jpegs into one tall image. After a successful send, DeleteFiles removes
 * the sent files and their database rows. Worker code changes the screen only by sending result
 * codes to mProgressHandler, and the shared counters and flags are read both there and by the
 * timer. A Gmail login hands the whole send to GetUsernameTask through myHandler, and its failures
 * come back through handleException and onActivityResult.
 */
package com.talbemex.scanpdf2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class MyAdActivity extends AppCompatActivity {
    SharedPreferences mySharedPreferences;
    /**
     * Filled by Utility.GetPhotoSetting in onCreate. Its photoType, compared case-sensitively with
     * "Jpeg" and "Pdf" everywhere except GetFileName, chooses nearly every branch below.
     */
    PhotoSetting aPhotoSetting;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    final String TAG = "WhizCaptureSending";
    /**
     * Path from the intent extra. Null means every not-uploaded image in the database is sent. It
     * is also read by the location listener and passed to GetUsernameTask.
     */
    private String aFilepath;
    /**
     * Mail body text, written by sendEmailWithLocation, the location listener and SendEmail, and
     * read by myHandler when it starts the token task.
     */
    String body;
    private Timer timer;
    private AdSinglton adSinglton;
    /**
     * Created on the worker thread after Looper.prepare. The location listener quits its looper so
     * that Looper.loop in sendEmailWithLocation can return.
     */
    private Handler mLocationHandler;
    /**
     * Set to false at the start of an SMTP send and to true once mail.send reports success. While
     * it is true the timer stops, and onBackPressed keeps Utility.previewImageIndex.
     */
    private boolean mailSendStatus;
    /**
     * Set when a MessagingException is caught; like mailSendStatus, it makes the timer cancel
     * itself.
     */
    private boolean networkError;
    private MyAdActivity activity;
    private Context context;
    private Geocoder geocoder;
    private double latitude;
    private double longitude;
    /**
     * Number of paths GetFilesPathToSend will return for sending. In combined mode it is the
     * number of images that fit into the combined bitmap, and it is shown in the "Sending"/"sent"
     * texts.
     */
    private int numOfPhotosToUpload = 0;
    /**
     * Incremented by GenerateIndividualPhotoPdf for every PDF that is created or already present,
     * and shown in the Pdf progress and success texts.
     */
    private int numOfPdfsConverted = 0;
    /**
     * Counts PDFs that are missing or empty before conversion, for the "Converting" text. Like
     * numOfPdfsConverted, it is only ever increased in this class.
     */
    private int numOfPdfsToConvert = 0;
    /**
     * Cursor row count, kept in a field so the out-of-memory toast posted to the UI thread can
     * read it.
     */
    private int count = 0;
    private AdListener adListener;

    /**
     * Dialog id used by the timer when no network is found. Its Ok button finishes the activity.
     */
    static final int DIALOG_INFO = 1;

    private InterstitialAd interstitial;
    private String adUnitId;

    private ProgressBar progressBar;
    private TextView textMessage;
    /**
     * Message for the DIALOG_INFO dialog. It must be set before showDialog, because onCreateDialog
     * reads it when the dialog is built.
     */
    String infoString = "";
    DBAdapter dbAdapter;
    final String ACTION_SEND_AD_CLICK = "WhizCapture_Ad_Click";
    String SCOPE = "oauth2:https://mail.google.com/";
    /**
     * Message code for myHandler that starts GetUsernameTask.
     */
    private static final int FETCH_TOKEN_START = 1003;
    GetUsernameTask getUsernameTask;

    /**
     * True means one attachment or upload per path. False means only the last array element, the
     * combined image, is sent, and the other paths are just deleted afterwards.
     */
    boolean bIndividualPhoto;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_INFO:
                // set Information layout
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Information");
                builder.setIcon(R.drawable.info);
                builder.setMessage(infoString);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                });

                return builder.create();

            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Available memory " + (Runtime.getRuntime().freeMemory() / 1024) + " KB");
        context = MyAdActivity.this;
        activity = this;
        checkNetworkEveryMinute();
        setContentView(R.layout.capturead);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textMessage = (TextView) findViewById(R.id.txtMsg);

        final String strSendBy = getIntent().getStringExtra(Utility.SEND_BY);
        final String aFilepath = getIntent().getStringExtra(Utility.MAIL_FILEPATH);
        this.aFilepath = aFilepath;
        // Defaults to individual sending. GetFilesPathToSend may switch it to combined only when
        // no single path was given.
        bIndividualPhoto = true;

        mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF, Context.MODE_PRIVATE);
        dbAdapter = new DBAdapter(getBaseContext());
        aPhotoSetting = new PhotoSetting();
        Utility.GetPhotoSetting(aPhotoSetting, mySharedPreferences);

        mLocationListener = new MyLocationListener();

        adSinglton = AdSinglton.getInstance(getApplicationContext());

        // Created on the UI thread, so handleMessage runs there and can touch views, while the
        // sending code runs on other threads and only posts codes. Counters are read when the
        // message is handled. For example, Pdf with numOfPdfsConverted = 3 gives "3 files sent
        // successfully.".
        mProgressHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Utility.MAIL_SENT_SUCCESSFUL) {
                    String strMessage;

                    if (aPhotoSetting.photoType.equals("Jpeg")) {
                        strMessage = String.valueOf(numOfPhotosToUpload);
                        strMessage = strMessage + (numOfPhotosToUpload == 1 ? " file" : " files");
                    } else {
                        strMessage = String.valueOf(numOfPdfsConverted);
                        strMessage = strMessage + (numOfPdfsConverted == 1 ? " file" : " files");
                    }
                    strMessage = strMessage + " sent successfully.";

                    showToastAndFinishActvity(strMessage);
                }

                if(msg.what == Utility.MAIL_SENT_FAILED || msg.what == Utility.FTP_SENT_FAILED) {
                    textMessage.setText("File not sent!");
                    progressBar.setVisibility(View.INVISIBLE);
                    // The default of true keeps the password. Only an explicitly unchecked
                    // "pwd_check_box" clears the stored password after a failure.
                    if (!mySharedPreferences.getBoolean("pwd_check_box", true)) {
                        // Clear the temporarily stored password
                        mySharedPreferences.edit().putString("self_email_pwd", "").commit();
                    }
                }

                if(msg.what == Utility.AUTHENTICATION_FAILED) {
                    textMessage.setText("File not sent! Please check your Mail Settings or try to login to your e-mail account!");
                    progressBar.setVisibility(View.INVISIBLE);
                    if (!mySharedPreferences.getBoolean("pwd_check_box", true)) {
                        // Clear the temporarily stored password
                        mySharedPreferences.edit().putString("self_email_pwd", "").commit();
                    }
                }

                if(msg.what == Utility.FTP_COULD_NOT_CONNECT) {
                    textMessage.setText("Unable to connect to FTP Server, Please check internet connection!");
                    progressBar.setVisibility(View.INVISIBLE);
                }

                if(msg.what == Utility.FTP_SERVER_NOT_FOUND) {
                    textMessage.setText("FTP Server not found, Please check FTP Settings!");
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if(msg.what == Utility.PDF_UNABLE_TO_CONVERT) {
                    textMessage.setText("Memory low! Unable to generate PDF file.");
                    progressBar.setVisibility(View.INVISIBLE);
                    if (!mySharedPreferences.getBoolean("pwd_check_box", true)) {
                        // Clear the temporarily stored password
                        mySharedPreferences.edit().putString("self_email_pwd", "").commit();
                    }
                }
                if (msg.what == Utility.PDF_CONVERTED){
                    Log.d(TAG, "pdf converted " + numOfPdfsConverted);
                    String str = "Sending " + numOfPdfsConverted;
                    str = str + (numOfPdfsConverted == 1 ? " file..." : " files...");
                    textMessage.setText(str);
                }
                if (msg.what == Utility.NETWORK_ERROR) {
                    textMessage.setText("Network error occurred, please check your internet connection");
                    progressBar.setVisibility(View.INVISIBLE);
                    if (!mySharedPreferences.getBoolean("pwd_check_box", true)) {
                        // Clear the temporarily stored password
                        mySharedPreferences.edit().putString("self_email_pwd", "").commit();
                    }
                }

                if (msg.what == Utility.SEND_JPEG) {
                    String str = "Sending " + String.valueOf(numOfPhotosToUpload);
                    str = str + (numOfPhotosToUpload == 1 ? " file..." : " files...");
                    textMessage.setText(str);
                }
                if (msg.what == Utility.SEND_PDF) {
                    String str = "Converting " + String.valueOf(numOfPdfsToConvert);
                    str = str + (numOfPdfsToConvert == 1 ? " image into pdf..." : " images into pdfs...");
                    textMessage.setText(str);
                }
            }
        };

        // Network, bitmap and PDF work runs off the UI thread. With location enabled, this thread
        // may stay inside Looper.loop until a location callback arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (strSendBy.equals("Email")) {
                    // The resource text is parsed as a boolean, so only "true" in any letter case
                    // turns on the location body.
                    if (Boolean.parseBoolean(getResources().getString(R.string.is_location_enable))) {
                        sendEmailWithLocation(aFilepath);
                    } else {
                        body = "File scaned by ScanPdf2Mail ";
                        SendEmail(aFilepath, body);
                    }
                } else if (strSendBy.equals("FTP")) {
                    SendFTP(aFilepath);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // timer is created in onCreate before anything else can fail, so it is set whenever the
        // activity gets here.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!mailSendStatus) {
            Utility.previewImageIndex = -1;
        }
        Log.i(TAG, "WhizCaptureActivity Start");
        startActivity(new Intent(this, WhizCaptureActivity.class));
        finish();
    }

    /**
     * Produces the prefix, eight date digits, "_" and six time digits. For example, a Pdf setting
     * captured at 2:05:09 pm ends in "_140509.pdf".
     */
    public String GetFileName() {
        // "HH" is a 24-hour clock and the finest unit is seconds. An extension is added only for
        // Jpeg or Pdf, ignoring case.
        String filename = aPhotoSetting.filenamePrefix + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance());
        if ("Jpeg".equalsIgnoreCase(aPhotoSetting.photoType)) {
            filename += ".jpg";
        } else if ("Pdf".equalsIgnoreCase(aPhotoSetting.photoType)) {
            filename += ".pdf";
        }
        return filename;
    }

    /**
     * Width and height pair returned by resizeImage.
     */
    private class ImageSize {
        private int width;
        private int height;

        public ImageSize(int w, int h) {
            height = h;
            width = w;
        }
    }
    Handler mProgressHandler;

    /**
     * Called from mProgressHandler on the UI thread. FLAG_ACTIVITY_SINGLE_TOP reuses a
     * WhizCaptureActivity already at the top of the task instead of stacking a new one, and finish
     * then closes this screen.
     */
    private void showToastAndFinishActvity(final String str) {
        // finish this activity
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyAdActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
        Intent intent = new Intent(MyAdActivity.this, WhizCaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * With "is_gmail_login" set, this only posts FETCH_TOKEN_START and leaves collecting and
     * sending the files to GetUsernameTask. Otherwise it sends over SMTP with the stored address
     * and password.
     */
    public void SendEmail(String aFilepath,String body) {
       Log.e(TAG, "send Mail Called.");
       this.body = body;
       if (mySharedPreferences.getBoolean("is_gmail_login", false)) {
           Log.e(TAG, "get Token CALLed");
           myHandler.sendEmptyMessage(FETCH_TOKEN_START);
       } else {
           // Both flags are cleared so that the timer keeps watching the network during this
           // attempt.
           mailSendStatus = false;
           networkError = false;
           // A null result comes from a PDF conversion that produced nothing to send. The method
           // then returns without posting any result code.
           String[] arrFilePath = GetFilesPathToSend(aFilepath);
           Log.i(TAG, "aFilepath " + aFilepath);
           if (arrFilePath == null) {
               Log.d(TAG, "arrFilePath is null!");
               return;
           }
           Mail mail = new Mail(aPhotoSetting.selfEmailId, aPhotoSetting.selfEmailPwd);

           mail.setHost(aPhotoSetting.smtpHostName);
           mail.setPort(aPhotoSetting.smtpPortNum);

           // A ";" is appended and the text is split on ";", and Java's split drops trailing empty
           // parts. For example, "a@x;b@y" becomes "a@x;b@y;" and then the two addresses "a@x" and
           // "b@y".
           String strReceipients = aPhotoSetting.recepEmailId + ";";

           int nsize = strReceipients.split(";").length;
           String[] toArr = new String[nsize];

           for (int i = 0; i < nsize; i++) {
               toArr[i] = strReceipients.split(";")[i];
           }
           mail.setTo(toArr);
           mail.setFrom(aPhotoSetting.selfEmailId);
           mail.setSubject("ScanPdf2Mail");
           mail.setBody(body);

           try {
               // In combined mode the last path is the combined image written by
               // GetFilesPathToSend, and only that file is attached.
               if (!bIndividualPhoto) {
                   String filename = new File(arrFilePath[arrFilePath.length - 1]).getName();
                   if (aPhotoSetting.photoType.equals("Jpeg")) {
                       mail.addAttachment(arrFilePath[arrFilePath.length - 1], filename);
                   } else if (aPhotoSetting.photoType.equals("Pdf")) {
                       mail.addAttachment(arrFilePath[arrFilePath.length - 1].replaceAll("\\.jpg$", ".pdf"), filename.replaceAll("\\.jpg$", ".pdf"));
                   }
               } else {
                   try {
                       // The database is opened for the loop and closed in the finally block, even
                       // when the rethrown SQLiteException leaves the method.
                       dbAdapter.open();
                       for (int i = 0; i < arrFilePath.length; i++) {
                           File file = new File(arrFilePath[i]);
                           String stringFileName = file.getName();
                           // Paths whose .jpg file is missing are skipped without an error. The
                           // existence check uses the .jpg path even when its .pdf twin is
                           // attached.
                           if (file.exists()) {
                               dbAdapter.getAllImagesName();
                               Log.i(TAG, aPhotoSetting.photoType + " individual to attach " + arrFilePath[i]);
                               if (aPhotoSetting.photoType.equals("Jpeg")) {
                                   Log.i(TAG, "if .................");
                                   mail.addAttachment(arrFilePath[i], stringFileName);
                               } else if (aPhotoSetting.photoType.equals("Pdf")) {
                                   String strFilePDF = arrFilePath[i].replaceAll("\\.jpg$", ".pdf");
                                   String strFilePDFName = stringFileName.replaceAll("\\.jpg$", ".pdf");
                                   Log.i(TAG, "else ............" + strFilePDFName);
                                   Log.i(TAG, "else ............" + strFilePDF);
                                   mail.addAttachment(strFilePDF, strFilePDFName);
                               }
                           }
                       }
                   } catch (SQLiteException ex) {
                       // Goes on to the general failure (20), so nothing is sent and no file is
                       // deleted.
                       Log.d(TAG, "sqlite error ");
                       ex.printStackTrace();
                       throw ex;
                   } finally {
                       dbAdapter.close();
                   }
               }

               // Repeats the "Sending" text, because the combining step in GetFilesPathToSend can
               // lower numOfPhotosToUpload after its first SEND_JPEG.
               if (aPhotoSetting.photoType.equals("Jpeg")) {
                   Log.i(TAG, numOfPhotosToUpload + " jpeg files to send..");
                   mProgressHandler.sendEmptyMessage(Utility.SEND_JPEG);
               }
               // Files and database rows are deleted before the success code is posted, because
               // that code finishes the activity.
               if (mail.send()) {
                   mailSendStatus = true;
                   DeleteFiles(!bIndividualPhoto, arrFilePath);
                   mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_SUCCESSFUL);
               } else {
                   Utility.previewImageIndex = -1;
                   mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
               }
               // Runs after both a successful and an unsuccessful send result. When a send throws,
               // the failure codes make mProgressHandler clear the password instead.
               if (!mySharedPreferences.getBoolean("pwd_check_box", true)) {
                   // Clear the temporarily stored password
                   mySharedPreferences.edit().putString("self_email_pwd", "").commit();
               }
           } catch (AuthenticationFailedException ex) {
               Log.i(TAG, "Could not send email,Authentication failed!");
               Utility.previewImageIndex = -1;
               mProgressHandler.sendEmptyMessage(Utility.AUTHENTICATION_FAILED);
               ex.printStackTrace();
           } catch (MessagingException e) {
               Log.i(TAG, "Could not send email, network error!");
               Utility.previewImageIndex = -1;
               networkError = true;
               mProgressHandler.sendEmptyMessage(Utility.NETWORK_ERROR);
               e.printStackTrace();
           } catch (Exception e) {
               Log.i(TAG, "Could not send email");
               Utility.previewImageIndex = -1;
               e.printStackTrace();
               mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
           }
       }
   }

   /**
    * Registered from the worker thread in sendEmailWithLocation, so its callbacks run on that
    * thread's looper. The first callback removes the updates, quits the looper and sends the mail
    * from inside the callback, and Looper.loop returns after that.
    */
   class MyLocationListener implements LocationListener {
       @Override
       public void onLocationChanged(Location location) {
           mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
           // The body gets the geocoded address and a maps link built from the same fix.
           body = "File scaned by ScanPdf2Mail @: " + getAddress(location) + ", " + buildLocationUrl(location);

           mLocationManager.removeUpdates(mLocationListener);
           if (mLocationHandler != null)
               mLocationHandler.getLooper().quit();
           SendEmail(aFilepath,body);
       }

       @Override
       public void onProviderDisabled(String provider) {
           mLocationManager.removeUpdates(mLocationListener);
           if (mLocationHandler != null)
               mLocationHandler.getLooper().quit();
           SendEmail(aFilepath,"File scaned by ScanPdf2Mail ");
       }

       @Override
       public void onProviderEnabled(String provider) {
       }

       @Override
       public void onStatusChanged(String provider, int status, Bundle extras) {
       }
   }

   /**
    * Uses the last network location if it is newer than the time_span_for_location_limit resource
    * in minutes. For example, a limit of 5 gives 300000 ms, so a fix 240000 ms old is used.
    * Math.abs also accepts a fix time slightly ahead of the clock. An older or missing fix makes
    * this thread wait for a fresh one.
    */
   public void sendEmailWithLocation(String filePath) {
       Log.i(TAG, "sendEmailWithLocation: " + filePath);

       mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
       Location aLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
       if (aLocation != null) {
           long deltaTime = System.currentTimeMillis() - aLocation.getTime();
           long oneMinuteInMillis = 60 * 1000;
           int timeSpaninMinutes = Integer.parseInt(getResources().getString(R.string.time_span_for_location_limit));
           if (Math.abs(deltaTime) < (timeSpaninMinutes * oneMinuteInMillis)) {
               body = "File scaned by ScanPdf2Mail @: " + getAddress(aLocation) + ",  " + buildLocationUrl(aLocation);
               SendEmail(filePath,body);
           } else {
               try {
                   // Last known location is too old, wait for a fresh one.
                   Looper.prepare();
                   mLocationHandler = new Handler();
                   // Asks for updates at least 120000 ms apart with a minimum distance of 0.
                   // Looper.loop then blocks until MyLocationListener quits the looper.
                   mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * oneMinuteInMillis, 0, mLocationListener);
                   Looper.loop();
               } catch (Exception e) {
                   // Without location updates, the mail goes out without a location.
                   e.printStackTrace();
                   SendEmail(filePath, "File scaned by ScanPdf2Mail ");
               }
           }
       } else {
           // No cached fix at all: the same wait for a fresh network location as in the stale
           // case.
           try {
               Looper.prepare();
               mLocationHandler = new Handler();
               mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 60 * 1000, 0, mLocationListener);
               Looper.loop();
           } catch (Exception e) {
               e.printStackTrace();
               SendEmail(filePath, "File scaned by ScanPdf2Mail ");
           }
       }
   }

   /**
    * Reverse-geocodes one address and joins its lines with ", ". For example, lines "1 Main St"
    * and "Springfield" become "1 Main St, Springfield". A geocoder exception or an empty result
    * gives "No Address Found". As a side effect, the latitude, longitude and geocoder fields are
    * stored.
    */
   String getAddress(Location location) {
       String strAddress = "";
       latitude = location.getLatitude();
       longitude = location.getLongitude();

       List<Address> addresses = null;

       geocoder = new Geocoder(this);
       try {
           addresses = geocoder.getFromLocation(latitude, longitude, 1);
       } catch (IOException e) {
           e.printStackTrace();

       } catch (IllegalArgumentException e) {
           e.printStackTrace();
       }

       if (addresses != null && addresses.size() != 0) {
           Address address = addresses.get(0);
           for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
               if (i == 0)
                   strAddress += address.getAddressLine(i);
               else
                   strAddress += ", " + address.getAddressLine(i);
           }
       } else {
           if (addresses == null || addresses.size() == 0) {
               strAddress = "No Address Found";
           }
       }
       return strAddress;
   }

   /**
    * Puts the raw coordinates into the daddr parameter as latitude, a comma and longitude, for
    * example 12.5,-3.25.
    */
   public String buildLocationUrl(Location location) {
       String url = "http://maps.google.com/maps?daddr=" + location.getLatitude() + "," + location.getLongitude();
       return url;
   }

   /**
    * Connects to the configured server on the client's default FTP port and logs in. It switches
    * to passive mode and binary type before any upload, so the image bytes are not altered. In
    * individual mode every file is stored and status is combined with &=, so a single failed store
    * still lets the rest upload but blocks deletion.
    */
   public void SendFTP(String filePath) {
       FTPClient ftpClient = null;

       try {
           String[] arrFilePath = GetFilesPathToSend(filePath);
           if (arrFilePath == null)
               return;

           ftpClient = new FTPClient();
           // Resolving the name here raises UnknownHostException for an unknown server, which is
           // reported as FTP_SERVER_NOT_FOUND.
           ftpClient.connect(InetAddress.getByName(aPhotoSetting.ftpServerName));
           boolean status = ftpClient.login(aPhotoSetting.ftpUserId, aPhotoSetting.ftpUserPwd);

           if (status) {
               ftpClient.enterLocalPassiveMode();
               ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

               if (!bIndividualPhoto) {
                   // Combined mode uploads only the combined image, stored in the last slot.
                   File file = new File(arrFilePath[arrFilePath.length - 1]);
                   FileInputStream in = new FileInputStream(file);
                   try {
                       status = ftpClient.storeFile(aPhotoSetting.ftpFolderName + "/" + file.getName(), in);
                   } finally {
                       in.close();
                   }
                   Log.i(TAG, "Ftp..." + file.getName());
               } else {
                   for (int i = 0; i < arrFilePath.length; i++) {

                       File file = null;
                       // Pdf uploads the .pdf twin of each .jpg path. Any other photoType leaves
                       // file null, and the resulting exception lands in the general catch as
                       // FTP_SENT_FAILED.
                       if (aPhotoSetting.photoType.equals("Jpeg")) {
                           file = new File(arrFilePath[i]);

                       } else if (aPhotoSetting.photoType.equals("Pdf")) {
                           file = new File(arrFilePath[i].replaceAll("\\.jpg$", ".pdf"));
                       }

                       FileInputStream in = new FileInputStream(file);
                       try {
                           status &= ftpClient.storeFile(aPhotoSetting.ftpFolderName + "/" + file.getName(), in);
                       } finally {
                           in.close();
                       }
                       Log.i(TAG, "Ftp..." + file.getName());
                   }
               }
           }
           ftpClient.logout();
           ftpClient.disconnect();
           // A refused login or a failed store keeps the files for another try.
           if (status) {
               DeleteFiles(!bIndividualPhoto, arrFilePath);
               mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_SUCCESSFUL);
           } else
               mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);

       } catch (ConnectException e) {
           Log.i(TAG, "Socket Exception");
           mProgressHandler.sendEmptyMessage(Utility.FTP_SERVER_NOT_FOUND);
           e.printStackTrace();
       } catch (SocketException e) {
           Log.i(TAG, "Socket Exception");
           mProgressHandler.sendEmptyMessage(Utility.FTP_COULD_NOT_CONNECT);
           e.printStackTrace();
       } catch (UnknownHostException e) {
           Log.i(TAG, "UnknownHostException");
           mProgressHandler.sendEmptyMessage(Utility.FTP_SERVER_NOT_FOUND);
           e.printStackTrace();
       } catch (IOException e) {
           Log.i(TAG, "IOException");
           mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);
           e.printStackTrace();
       } catch (Exception e) {
           Log.i(TAG, "Could not ftp the file");
           Utility.previewImageIndex = -1;
           e.printStackTrace();
           mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);
       } finally {
           // After an exception the client may still be connected, so it is disconnected here.
           // After a normal run it has already disconnected.
           try {
               if (ftpClient != null && ftpClient.isConnected())
                   ftpClient.disconnect();
           } catch (IOException e) {
               e.printStackTrace();
           }
       }
   }

   /**
    * A non-null filePath gives a one-element array, with its PDF generated first for Pdf. A null
    * filePath reads the not-uploaded rows of the current photoType, where column 0 is the folder
    * and column 1 is the file name. Those rows become one path each, or the source paths plus a
    * last slot for a new combined Jpeg. For Pdf, a failure at the first image gives null and a
    * later failure gives only the paths before it.
    */
   public String[] GetFilesPathToSend(String filePath) {

       String[] arrFilePath = null;
       int index = 0;

       Log.d(TAG, "file path " + filePath);

       // individual file
       if (filePath != null) {
           numOfPhotosToUpload = 1;
           Log.d(TAG, "Individual file");
           arrFilePath = new String[1];
           arrFilePath[0] = filePath;
           // The PDF is counted as needing conversion when it is missing or empty. The converted
           // or already-present PDF then counts toward numOfPdfsConverted.
           if (aPhotoSetting.photoType.equals("Pdf")) {
               File file = new File(arrFilePath[0].replaceAll("\\.jpg$", ".pdf"));
               if (!file.exists()) {
                   // pdf doesn't exist
                   Log.d(TAG, file.getAbsolutePath() + " does not exist!!!!!!!!!!");
                   numOfPdfsToConvert ++;
               } else {
                   // pdf exist
                   Log.d(TAG, file.getAbsolutePath() + " exist!!!!!!!!!!");
                   if (file.length() < 1) {
                           // zero size
                           Log.d(TAG, file.getAbsolutePath() + " zero byte!!!!!!!!!!");
                           numOfPdfsToConvert ++;
                   }
               }
               mProgressHandler.sendEmptyMessage(Utility.SEND_PDF);
               if (!GenerateIndividualPhotoPdf(arrFilePath[0])) {
                   return null;
               }
               mProgressHandler.sendEmptyMessage(Utility.PDF_CONVERTED);
           }
           else
               mProgressHandler.sendEmptyMessage(Utility.SEND_JPEG);
       } else {
           Log.d(TAG, "Multiple files");
           // "Individual Photo" sends one attachment or upload per image. Any other value combines
           // the Jpeg images into one tall image; Pdf images are always sent one PDF each.
           if ("Individual Photo".equals(aPhotoSetting.photoAttach) || aPhotoSetting.photoType.equals("Pdf"))
               bIndividualPhoto = true;
           else
               bIndividualPhoto = false;
           dbAdapter.open();
           Cursor cursor = dbAdapter.getNotUploadedImagesName(aPhotoSetting.photoType);
           Canvas combinedImgCanvas = null;
           Bitmap combinedBm = null;
           int nPdfConversionLastIndex = 0;
           boolean bPdfResultOK = false;

           if (cursor != null) {
               count = cursor.getCount();
               numOfPhotosToUpload = count;
               if (aPhotoSetting.photoType.equals("Jpeg"))
                   mProgressHandler.sendEmptyMessage(Utility.SEND_JPEG);
               else {
                   // This pass only counts missing or empty PDFs for the "Converting" text. The
                   // conversion itself happens in the loop further down.
                   cursor.moveToFirst();
                   for (int i = 0; i < count; i++) {
                        String filePDF = cursor.getString(0) + File.separator + cursor.getString(1);
                       File file = new File(filePDF.replaceAll("\\.jpg$", ".pdf"));
                       if (!file.exists()) {
                           // pdf doesn't exist
                           Log.d(TAG, file.getAbsolutePath() + " does not exist!!!!!!!!!!");
                           numOfPdfsToConvert ++;
                       } else {
                           // pdf exist
                           Log.d(TAG, file.getAbsolutePath() + " exist!!!!!!!!!!");
                           if (file.length() < 1) {
                               // zero size
                               Log.d(TAG, file.getAbsolutePath() + " zero byte!!!!!!!!!!");
                               numOfPdfsToConvert ++;
                           }
                       }
                       cursor.moveToNext();
                   }
                   if (numOfPdfsToConvert > 0)
                       mProgressHandler.sendEmptyMessage(Utility.SEND_PDF);
               }

               // A single pending image is always sent on its own, even in combined mode.
               if (1 == count) {
                   bIndividualPhoto = true;
               }

               if (!bIndividualPhoto) {
                   if (aPhotoSetting.photoType.equals("Jpeg")) {
                       int nWidth = 0;
                       int nHeight = 0;
                       int numberOfPhotosCombined = 0;
                       try {

                           // This first pass only measures the images. Height grows by each
                           // image's height plus a 10-pixel gap, and width is the widest image.
                           // For example, 800x600, 1000x400 and 900x500 give a 1000x1530 bitmap.
                           numOfPhotosToUpload = 0;
                           cursor.moveToFirst();
                           for (int j = 0; j < count; j++) {
                               Bitmap bm = BitmapFactory.decodeFile("/" + cursor.getString(0) + "/" + cursor.getString(1));

                               nHeight = nHeight + bm.getHeight() + 10;	// Added delimiter space for separation.
                               if (nWidth < bm.getWidth()) {
                                   nWidth = bm.getWidth();
                               }
                               // The bitmap is recreated at each growing size and only the last
                               // one is kept. If allocation runs out of memory, combinedBm still
                               // holds the previous size, and numOfPhotosToUpload counts only the
                               // images that fit.
                               combinedBm = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_4444);
                               cursor.moveToNext();
                               Log.i(TAG, " " + ++numberOfPhotosCombined);
                               numOfPhotosToUpload ++;
                           }

                       } catch (OutOfMemoryError ex) {
                           Log.e(TAG, ex.toString());
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   Toast.makeText(context, numOfPhotosToUpload + " out of " + count + " file will be uploaded, please press Mail button to mail more files!", Toast.LENGTH_LONG).show();
                               }
                           });
                       } catch (Exception ex) {
                           Log.e(TAG, ex.toString());
                       } finally {
                           combinedImgCanvas = new Canvas(combinedBm);
                           // One extra slot is reserved for the combined file path, which is
                           // filled after drawing.
                           arrFilePath = new String[numOfPhotosToUpload + 1];
                       }
                   }
                   else {
                       arrFilePath = null;
                   }
               } else {
                   Log.d(TAG, "no of files to send " + count);
                   arrFilePath = new String[count];
               }

               cursor.moveToFirst();
               int nHeight = 0;
               Log.d(TAG, "multiple files ");
               // Fills the paths for the first numOfPhotosToUpload rows. In combined mode each
               // image is drawn at the running y offset, with the same 10-pixel gap as the
               // measuring pass, so every image fits.
               for (int j = 0; j < numOfPhotosToUpload; j++) {
                   arrFilePath[j] = "/" + cursor.getString(0) + "/" + cursor.getString(1);
                   File file = new File(arrFilePath[j]);
                   if (file.exists()) {
                       if (!bIndividualPhoto) {
                           try {
                               Bitmap bm = BitmapFactory.decodeFile("/" + cursor.getString(0) + "/" + cursor.getString(1));

                               if (aPhotoSetting.photoType.equals("Jpeg")) {
                                   combinedImgCanvas.drawBitmap(bm, 0, nHeight, null);
                                   nHeight += bm.getHeight() + 10;	// Added delimiter space for separation.
                                   Log.i(TAG, " " + (j + 1));
                               } else if (aPhotoSetting.photoType.equals("Pdf")) {
                                   bm.getHeight();
                               }

                               Log.i(TAG, arrFilePath[j] + " combined.");
                           } catch (OutOfMemoryError ex) {
                               Log.e("WhizCapture", ex.toString());
                           } catch (Exception ex) {
                               Log.e(TAG, ex.toString());
                           }
                       } else {
                           if (aPhotoSetting.photoType.equals("Pdf")) {
                               // Stops at the first failed conversion, leaving
                               // nPdfConversionLastIndex at the number of PDFs that succeeded.
                               bPdfResultOK = GenerateIndividualPhotoPdf(arrFilePath[j]);
                               Log.v(TAG, "pdf conversion for " + (j + 1) + " " + bPdfResultOK);
                               if (!bPdfResultOK) {
                                   Log.v(TAG, "pdf generation failed!!!.");
                                   Log.v(TAG, "pdf generation succeeded for " + j + " files only.");
                                   // once failed, no need to continue for the rest photos
                                   nPdfConversionLastIndex = j;
                                   break;
                               }
                           }
                       }
                   }
                   cursor.moveToNext();

                   if (numOfPdfsConverted > 0)
                       mProgressHandler.sendEmptyMessage(Utility.PDF_CONVERTED);

                   // Without a break this ends at the last index processed, which is above 0
                   // whenever at least two rows were handled.
                   nPdfConversionLastIndex = j;
               }

               cursor.close();
               dbAdapter.close();

               if (!bIndividualPhoto) {
                   try {
                       // The combined image goes to photoLocation with a "c_" prefix and a .jpg
                       // name from GetFileName, as JPEG at quality 50. It fills the last slot that
                       // DeleteFiles treats as the combined file.
                       String strNewPhotoName = "/" + aPhotoSetting.photoLocation + "/c_" + GetFileName();
                       FileOutputStream out = new FileOutputStream(strNewPhotoName);
                       if (aPhotoSetting.photoType.equals("Jpeg")) {
                           combinedBm.compress(Bitmap.CompressFormat.JPEG, 50, out);
                       }
                       out.close();
                       index = arrFilePath.length - 1;
                       Log.i(TAG, strNewPhotoName + " saved.");
                       arrFilePath[index] = strNewPhotoName;
                   } catch (FileNotFoundException e) {
                       e.printStackTrace();
                   } catch (IOException e) {
                       e.printStackTrace();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           }

           // The verdict depends on the last conversion attempted. Failure at index 0, or no
           // conversion at all, returns null. A later failure returns the converted prefix: for
           // example, five images with the third failing give nPdfConversionLastIndex = 2 and the
           // first two paths.
           if (aPhotoSetting.photoType.equals("Pdf")) {
               if (!bPdfResultOK && nPdfConversionLastIndex == 0) {
                   Log.v(TAG, "pdf conversion zero! return null");
                   return null;
               } else if (!bPdfResultOK && nPdfConversionLastIndex > 0) {
                   Log.v(TAG, "pdf conversion partial! return partial list");
                   String[] partialStringArray = new String[nPdfConversionLastIndex];
                   Log.v(TAG, "conversionIndex " + nPdfConversionLastIndex);
                   for (int i = 0; i < nPdfConversionLastIndex; i ++) {
                       Log.v(TAG, "arrStr[" + i + "] " + arrFilePath[i]);
                       partialStringArray[i] = arrFilePath[i];
                   }
                   return partialStringArray;
               } else {
                   Log.v(TAG, "pdf conversion success! return full list");
               }
           }
       }
       return arrFilePath;
   }

   /**
    * Individual mode deletes every file, its database row by file name and photoType, and for Pdf
    * its .pdf twin. Combined mode deletes and un-registers all entries but the last, then deletes
    * only the last file, which has no row. The return value is not read by either caller here.
    */
   public boolean DeleteFiles(boolean bCombined, String[] arrStr) {
       int n = arrStr.length;
       if (arrStr.length > 0) {
           dbAdapter.open();
           if (bCombined)
               n = arrStr.length - 1;
           for (int i = 0; i < n; i++) {
                File file = new File(arrStr[i]);
                file.delete();

                dbAdapter.DeleteImage(file.getName(), aPhotoSetting.photoType);
                Log.i(TAG, file.getName() + " deleted from memory and database.");

                if (!bCombined) {
                    if (aPhotoSetting.photoType.equals("Pdf")) {
                        file = new File(arrStr[i].replaceAll("\\.jpg$", ".pdf"));
                        file.delete();
                        Log.i(TAG, file.getName() + " deleted from memory");
                    }
                }
           }
           dbAdapter.close();
       }
       // For example, ["/a/1.jpg", "/a/2.jpg", "/p/c_x.jpg"] with bCombined gives n = 2: both
       // sources lose their file and row, and then c_x.jpg is deleted.
       if (bCombined) {
            File file = new File(arrStr[n]);
            file.delete();
            Log.i(TAG, file.getName() + " deleted from memory.");
       }
       return false;
   }

   /**
    * Writes a .pdf next to the .jpg with the same base name, on one zero-margin A4 page. The photo
    * is re-encoded as lossless PNG in memory and scaled to fit the page with its aspect ratio
    * kept. A non-empty PDF that already exists is reused and still counted. Returns true on
    * success and false when a caught error occurs.
    */
   public boolean GenerateIndividualPhotoPdf(String filePath) throws OutOfMemoryError {
       Bitmap PdfBm = null;
       try {
           File outputFile = new File(filePath.replaceAll("\\.jpg$", ".pdf"));
           boolean alreadyGenerated = false;
           if (outputFile.exists()) {
               Log.i("Pdf", "Pdf already generated.");
               if( outputFile.length() > 0) {
                   Log.i("Pdf", "Pdf size " + outputFile.length());
                   alreadyGenerated = true;
               }
           }
           // a missing or empty pdf is (re)generated
           if (!alreadyGenerated) {
               Log.i(TAG, "Pdf generation started.");
               PdfBm = BitmapFactory.decodeFile(filePath);
               // place the photo as an image on an A4 page
               final ByteArrayOutputStream stream = new ByteArrayOutputStream(8192);
               PdfBm.compress(Bitmap.CompressFormat.PNG, 100, stream);

               Document document = new Document(PageSize.A4, 0, 0, 0, 0);
               PdfWriter.getInstance(document, new FileOutputStream(outputFile));
               document.open();

               Image image = Image.getInstance(stream.toByteArray());
               image.scaleToFit(PageSize.A4);
               document.add(image);
               document.close();
               Log.i(TAG, "Pdf generated into " + outputFile);
           }
           numOfPdfsConverted ++;

           if (PdfBm != null)
               PdfBm.recycle();

           return true;
       } catch (OutOfMemoryError ex) {
           Log.d(TAG, "OutOfMemory in GenerateIndividualPhotoPdf..");
           ex.printStackTrace();
           // Only a failure before any PDF exists shows the low-memory text. Later failures leave
           // the already converted files to be sent.
           if (numOfPdfsConverted == 0)
               mProgressHandler.sendEmptyMessage(Utility.PDF_UNABLE_TO_CONVERT);
           Utility.previewImageIndex = -1;
       } catch (FileNotFoundException e) {
           e.printStackTrace();
            Utility.previewImageIndex = -1;
       } catch (DocumentException e) {
           e.printStackTrace();
            Utility.previewImageIndex = -1;
       } catch (MalformedURLException e) {
           e.printStackTrace();
            Utility.previewImageIndex = -1;
       } catch (IOException e) {
           e.printStackTrace();
            Utility.previewImageIndex = -1;
       } finally {
            if (PdfBm != null)
                PdfBm.recycle();
       }
       return false;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
   }

    /**
     * Built during field initialisation, which happens when the activity is constructed on the
     * main thread, so the handler is bound to the main looper. FETCH_TOKEN_START posted from the
     * worker thread or from onActivityResult therefore starts GetUsernameTask there.
     */
    Handler myHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == FETCH_TOKEN_START) {
                getUsernameTask = new GetUsernameTask(MyAdActivity.this, aPhotoSetting.selfEmailId,
                        SCOPE, aFilepath,body,getApplicationContext(),myHandler);
                getUsernameTask.execute();
            }
        }
    };

    /**
     * Shrinks both sides by 10% per step, truncating, until each is more than 100 below its
     * maximum. For example, a maximum of 1000x1000 and an image of 1200x800 go to 1080x720, then
     * 972x648, then 874x583, which is returned.
     */
    private ImageSize resizeImage(int maxImgWidth, int maxImgHeight, int imgWidth, int imgHeight) {
        ImageSize imgSize = new ImageSize(0, 0);
        while (maxImgWidth <= (imgWidth + 100) || maxImgHeight <= (imgHeight + 100)) {
            imgWidth = (int) (imgWidth * 0.9);
            imgHeight = (int) (imgHeight * 0.9);
        }
        imgSize.width = imgWidth;
        imgSize.height = imgHeight;

        return imgSize;
    }

    /**
     * Each ad event only calls the superclass and logs its name.
     */
    class MyAdListener extends AdListener{
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.d(TAG, "AdClosed...");
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            Log.d(TAG, "AdFailedToLoad...");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.d(TAG, "AdLeftApplication...");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d(TAG, "AdLoaded...");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.d(TAG, "AdOpened...");
        }
    };

    /**
     * Runs on the Timer thread 1 ms after scheduling and then every 30 seconds. It stops once a
     * mail was sent or a network error was recorded. If no network is available, it shows the info
     * dialog on the UI thread and cancels itself there.
     */
    private void checkNetworkEveryMinute() {

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!mailSendStatus && !networkError) {

                    if (!Utility.isNetworkAvailable(activity)) {
                        infoString = "Network is not available! Please try later.";
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.showDialog(DIALOG_INFO);
                                timer.cancel();
                            }
                        });
                    }
                } else {
                    timer.cancel();
                }
            }
        }, 1, 30 * 1000);
    }
    /**
     * Posts MAIL_SENT_FAILED first, so the failure text appears even when no recovery is offered.
     * Play services errors get the platform error dialog, and a recoverable auth error launches
     * its consent intent. Both report back to onActivityResult with request code 1001.
     */
    public void handleException(final Exception e){
        mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
        Log.e("", "HANDLE EXCEPTION CALLED");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    Log.e("","GooglePlayServicesAvailabilityException occus...");
                    int statusCode = ((GooglePlayServicesAvailabilityException)e).getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,MyAdActivity.this,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException ) {
                    Log.e("","UserRecoverableAuthException occus...");
                    Intent intent = ((UserRecoverableAuthException)e).getIntent();
                    startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR:
                if (resultCode == Activity.RESULT_OK) {
                    myHandler.sendEmptyMessage(FETCH_TOKEN_START);
                } else {
                    Log.e(TAG, "RESULT FALSE........");
                    Intent intent = new Intent(MyAdActivity.this, WhizCaptureActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
