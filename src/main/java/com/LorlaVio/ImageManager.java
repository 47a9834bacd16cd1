package com.LorlaVio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Imatges de les preguntes a la memòria interna de l'app: la petita amb el seu nom i la gran
 * amb "g" davant. Es descarreguen de Constants.urlWebService() + "/imatges/" + nom.
 */
public class ImageManager {
	private Context ctx;

	public ImageManager(Context c) {
		ctx = c;
	}

	public boolean imagePetitaExists(String name, Context c) {
		return new File(c.getFilesDir(), name).isFile();
	}

	public void DownloadPetitaFromUrl(String name, String file) {
		DownloadFromUrl(name, file);
	}

	/**
	 * Descarrega la imatge name i la guarda com a file
	 * @return cert si l'ha guardada (una resposta que no és 200 no guarda res)
	 */
	public boolean DownloadFromUrl(String name, String file) {
		// Es guarda primer en un temporal, perquè una descàrrega tallada no deixi mitja imatge
		File tmp = new File(ctx.getFilesDir(), file + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Constants.urlWebService() + "/imatges/" + name).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			try {
				if (conn.getResponseCode() != 200) return false;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
				out.close();
				return tmp.renameTo(new File(ctx.getFilesDir(), file));
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		}
	}

	public Bitmap getImagePetitaBitmapFromFile(String name) {
		return getBitmapFromFile(name);
	}

	public Drawable getImagePetitaDrawableFromFile(String name) {
		return getImgAsDrawableNotDownload(name, ctx);
	}

	// La gran es guarda amb "g" davant del nom
	public Bitmap getBitmapFromFileGran(String name) {
		return getBitmapFromFile("g" + name);
	}

	/**
	 * Drawable de la imatge guardada, o null si no hi és; mai la descarrega
	 */
	public Drawable getImgAsDrawableNotDownload(String name, Context c) {
		if (name == null) return null;
		File f = new File(c.getFilesDir(), name);
		if (!f.isFile()) return null;
		return Drawable.createFromPath(f.getPath());
	}

	// Bitmap del fitxer guardat, o null si no hi és (el nom de la imatge pot ser null)
	private Bitmap getBitmapFromFile(String file) {
		if (file == null) return null;
		File f = new File(ctx.getFilesDir(), file);
		if (!f.isFile()) return null;
		return BitmapFactory.decodeFile(f.getPath());
	}
}
