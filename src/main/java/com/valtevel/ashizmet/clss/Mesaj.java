package com.valtevel.ashizmet.clss;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.EmirlerList;

public class Mesaj {
    public static void Hata(String message, Context den) {
        Dialog dlg = new Dialog(den);
        dlg.setTitle("Hata...");
        TextView txt = new TextView(den);
        txt.setText(message);
        dlg.setContentView(txt);
        dlg.show();
    }

    public static void BtnHata(String PMessage, Context C) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(C);
        builder.setTitle("Hata.....");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        DialogListner mDialogListener = new DialogListner();
        builder.setMessage(PMessage);
        builder.setPositiveButton("Tamam", mDialogListener);
        builder.create().show();
    }

    public static void Uyari(String PMessage, Context C) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(C);
        builder.setTitle("");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        DialogListner mDialogListener = new DialogListner();
        builder.setMessage(PMessage);
        builder.setPositiveButton("Tamam", mDialogListener);
        builder.create().show();
    }

    public static void showNotification(Activity activity, String title, String message, boolean oncelikli) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, HelperNotification.PERMISSION_REQUEST_CODE);
                Toast.makeText(activity, "Bildirim izni gerekiyor", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
        notificationManager.deleteNotificationChannel("ForegroundServiceChannel"); // Önce sil
        String channelId = oncelikli ? "GenelBildirimOncelikli" : "GenelBildirimSessiz";

        // Channel oluştur
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Genel Bildirimler",
                oncelikli ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("T\u00fcm uygulama bildirimleri");
        if (!oncelikli) {
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
        }
        notificationManager.createNotificationChannel(channel);
        // Bildirim oluştur
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (!oncelikli) {
            builder.setSilent(true); // Ses tamamen kapalı
        }
        int notificationId = (int) System.currentTimeMillis(); // Unique ID
        NotificationManagerCompat.from(activity).notify(notificationId, builder.build());
    }

    public static void MudahaleBildirim(Activity activity, String tip, int adet, int no) {

        String message = "Yeni " + adet +" Adet " + tip+  " Bildirildi";
        showNotification(activity, tip +" Bildirimi",message, false);

        Context context = activity.getApplicationContext();
        MediaPlayer sound = null;
        boolean[] isReleased = {false};

        try {
            if (tip.equalsIgnoreCase("AC\u0130L KURTARMA")) {
                // Alarm sesi
                sound = new MediaPlayer();
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                sound.setAudioAttributes(audioAttributes);
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.alarm);
                if (afd != null) {
                    sound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    sound.setLooping(true);
                    sound.prepare();
                    sound.setVolume(1.0f, 1.0f);
                    sound.start();

                    // Alarmı 5 saniye sonra durdur
                    MediaPlayer finalSound = sound;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!isReleased[0]) {
                            try {
                                if (finalSound.isPlaying()) {
                                    finalSound.stop();
                                }
                            } catch (IllegalStateException e) {
                                // MediaPlayer zaten durdurulmuş veya geçersiz durumda
                            } finally {
                                finalSound.release();
                                isReleased[0] = true;
                            }
                        }
                    }, 5000);
                }
            } else if (tip.equalsIgnoreCase("Ar\u0131za") || tip.equalsIgnoreCase("Bak\u0131m") || tip.equalsIgnoreCase("\u0130\u015f Emri")) {
                // Bildirim sesi
                sound = MediaPlayer.create(context, R.raw.arz_bkm);
                if (sound != null) {
                    sound.setVolume(1.0f, 1.0f);
                    sound.start();

                    // Ses bitince release et
                    sound.setOnCompletionListener(mp -> {
                        if (!isReleased[0]) {
                            mp.release();
                            isReleased[0] = true;
                        }
                    });

                    // Güvenlik için 5 saniye sonra durdur
                    MediaPlayer finalSound = sound;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!isReleased[0]) {
                            try {
                                if (finalSound.isPlaying()) {
                                    finalSound.stop();
                                }
                            } catch (IllegalStateException e) {
                                // Hata durumunu yok say
                            } finally {
                                finalSound.release();
                                isReleased[0] = true;
                            }
                        }
                    }, 5000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (sound != null && !isReleased[0]) {
                try {
                    sound.release();
                } catch (IllegalStateException ignored) {
                }
                isReleased[0] = true;
            }
        }
    }

    public static void GuncellemeBildirim(Context context, int duyuruNo) {

    }


    public static void YBildirim(Context context, String tip, int adet, int no) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, EmirlerList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = "com.valtevel.ashizmet.ANDROID";
        NotificationChannel channel = new NotificationChannel(channelId, tip,
                NotificationManager.IMPORTANCE_HIGH);

        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.getId());

        String message = "Yeni " + adet +" Adet " + tip +  " Bildirildi";

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();

        // Create a BigTextStyle to allow users to expand the notification
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(message);
        builder.setStyle(bigTextStyle);

        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(no,
                builder.setTicker("Yeni " + tip +  " bildirimi")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(tip +" Bildirimi")
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build());

        // Sesleri çal
        boolean[] isReleased = {false};
        MediaPlayer sound = null;

        try {
            if (tip.contentEquals("AC\u0130L KURTARMA")) {
                // Alarm sesi
                sound = new MediaPlayer();
                AudioAttributes audioAttr = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                sound.setAudioAttributes(audioAttr);

                AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.alarm);
                if (afd != null) {
                    sound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    sound.setLooping(true);
                    sound.prepare();
                    sound.setVolume(1.0f, 1.0f);
                    sound.start();

                    // Alarmı 5 saniye sonra durdur
                    MediaPlayer finalSound = sound;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!isReleased[0]) {
                            try {
                                if (finalSound.isPlaying()) {
                                    finalSound.stop();
                                }
                            } catch (IllegalStateException e) {
                                // MediaPlayer zaten durdurulmuş veya geçersiz durumda
                            } finally {
                                finalSound.release();
                                isReleased[0] = true;
                            }
                        }
                    }, 5000);
                }
            } else if (tip.equals("Ar\u0131za") || tip.equals("Bak\u0131m") || tip.equals("\u0130\u015f Emri")) {
                // Bildirim sesi
                sound = MediaPlayer.create(context, R.raw.arz_bkm);
                if (sound != null) {
                    sound.setVolume(1.0f, 1.0f);
                    sound.start();

                    // Ses bitince release et
                    sound.setOnCompletionListener(mp -> {
                        if (!isReleased[0]) {
                            mp.release();
                            isReleased[0] = true;
                        }
                    });

                    // Güvenlik için 5 saniye sonra durdur
                    MediaPlayer finalSound = sound;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!isReleased[0]) {
                            try {
                                if (finalSound.isPlaying()) {
                                    finalSound.stop();
                                }
                            } catch (IllegalStateException e) {
                                // Hata durumunu yok say
                            } finally {
                                finalSound.release();
                                isReleased[0] = true;
                            }
                        }
                    }, 5000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (sound != null && !isReleased[0]) {
                try {
                    sound.release();
                } catch (IllegalStateException ignored) {}
                isReleased[0] = true;
            }
        }
    }
}
