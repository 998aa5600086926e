/*
 * Shows the photos of one order in a grid and deletes them. onCreate takes EmirID and EmirTip from
 * the extras and wires the buttons and grid to small listener classes that call back into the
 * activity. onStart then runs loadPhotos, which queries the non-signature Dosya rows, decodes
 * scaled thumbnails into the photos list and hands that list to a new PhotoAdapter. Tapping a cell
 * opens the detail screen, while a long press or the delete-all button asks for confirmation,
 * after which deletePhotos removes the files and rows and reloads the grid. With no photos a
 * dialog appears whose OK button closes the screen.
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;

import java.io.File;
import java.util.ArrayList;

//activity for viewing,managing operation photos taken in "operasyon" module
public class OperasyonFotolar extends Activity 
{
	SqlTablolar database;
	Button backButton,deleteAllButton; 
	TextView warningText;
	int orderId = 0;
	String orderType = "";			
	Context context = this;
	GridView photoGrid;		
	/**
	 * Holds PhotoItem objects; grid positions, the adapter and both item listeners index this same
	 * list.
	 */
	ArrayList photos = new ArrayList();
	
	/**
	 * Decodes the photo file at a quarter of its size for the grid. BitmapFactory returns null for
	 * a file it cannot decode.
	 */
	public static Bitmap decodeBitmap(String path)
	{
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // inSampleSize 4 divides each side by 4, so a 4000x3000 photo decodes at 1000x750, one
	    // sixteenth of the pixels.
	    options.inSampleSize = 4;
	    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
	    return bitmap;
	}
	
	public void loadPhotos() 
	{			
		// queryPhotos appends to the photos field and returns it, so the field is cleared first;
		// otherwise every reload would repeat the earlier photos.
		photos = new ArrayList();		
		photos = queryPhotos();				
		
		// The empty adapter is still set below, so the dialog shows over an empty grid until OK
		// closes the screen.
		if(photos.isEmpty())
		{
		  warningText.setVisibility(View.GONE);
		  backButton.setVisibility(View.GONE);
		  deleteAllButton.setVisibility(View.GONE);
		  
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);
		  builder.setTitle(getString(R.string.Uyari));
		  builder.setMessage(getString(R.string.KayitBulunamadi));
		  builder.setPositiveButton(getString(R.string.Tamam), new OkDismissListener(this) );
		  builder.show();					
		}
		
		// A new adapter per load keeps it bound to the current list object.
		photoGrid.setAdapter(new PhotoAdapter(this, photos));
	}
	
	public void confirmDeletePhoto(int id) 
	{
		 //FOTO SILME ONAYI 
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setTitle(getString(R.string.OnayVeriniz));
		 builder.setMessage( getString( R.string.FotografiSilmekIstediginizeEminMisiniz ) );
		 builder.setPositiveButton(getString(R.string.Evet), new DeletePhotoConfirmListener(this,id));
		 builder.setNegativeButton(getString(R.string.Hayir), null);
		 builder.show();
	}
	
	public void confirmDeleteByRecord(int id, String type) 
	{
		 //TUM FOTOGRAFLARI SILME ONAYI 
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setTitle(getString(R.string.OnayVeriniz));
		 builder.setMessage( getString( R.string.Bumudahaleyeaittumfotograflarisilmekistediginizeeminmisiniz ) );
		 builder.setPositiveButton( getString( R.string.Evet ), new DeleteRecordConfirmListener( this, id, type ) );
		 builder.setNegativeButton(getString(R.string.Hayir), null);
		 builder.show();
	}
	
	/**
	 * Signature rows (DosyaTipi 84/94/104, SignatureActivity) are left out. Every matching photo
	 * file is decoded into memory at once.
	 */
	public ArrayList queryPhotos() 
	{		
		   database=new SqlTablolar(context); 			
		   // orderId is joined into the text as a number, while orderType is bound to the ?
		   // parameter.
		   String sql = "SELECT * FROM [Dosya] WHERE [DosyaTipi] NOT IN (84,94,104)"  + " AND [EmirTip] =? AND [EmirId]=" + orderId; 			
		   // String.valueOf(Object) makes a null orderType bind the text "null" instead of throwing.
		   Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(orderType) }); 	
		  
		  while (cursor.moveToNext()) 
		  {
			  String path = cursor.getString(cursor.getColumnIndex("Dosya"));
			  int id = cursor.getInt(cursor.getColumnIndex("Dosya_ID"));
			 
			  // decodeBitmap returns null for a missing or unreadable file, so that cell shows no
			  // image but the item still counts.
			  photos.add(new PhotoItem(decodeBitmap(path),id,path,cursor.getString(cursor.getColumnIndex("DosyaAciklama")))); 		 
		  }	 
		  cursor.close();
		  database.close();
		  
	return photos;
	} 			
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operasyon_fotolar_gridview);
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(context , OperasyonFotolar.class.getName() ) );
		
		warningText = findViewById(R.id.tvuyari_fotosil);
		
		Bundle extras = getIntent().getExtras();
		
		// Without extras orderId stays 0 and orderType stays an empty string.
		if( extras != null ) 
		{
			orderId = extras.getInt("EmirID");
			orderType = extras.getString("EmirTip");			
		}
		
		// receiving layout elements
		backButton = findViewById(R.id.operasyonfotolar_btngeri);
		deleteAllButton = findViewById(R.id.operasyonfotolar_btnhepsinisil);
		photoGrid = findViewById(R.id.gridview_operasyon_fotolar);
				
		//Assigning onClickListeners
		backButton.setOnClickListener( new BackClickListener(this) );		
		deleteAllButton.setOnClickListener( new DeleteAllClickListener(this) );					
		photoGrid.setOnItemClickListener( new PhotoItemClickListener(this) );		
		photoGrid.setOnItemLongClickListener( new PhotoLongClickListener(this) );		
	}	
	@Override
	protected void onStart()
	{		
		// Loading here rather than in onCreate refreshes the grid each time the screen becomes
		// visible, including the first start.
		loadPhotos();
		super.onStart();
	}

	/** One grid cell: the thumbnail plus its Dosya row. */
	static class PhotoItem
	{
		Bitmap bitmap;
		int id;
		String path;
		String aciklama;

		PhotoItem(Bitmap bitmap, int id, String path, String aciklama)
		{
			this.bitmap = bitmap;
			this.id = id;
			this.path = path;
			this.aciklama = aciklama;
		}
	}

	/** Shows each PhotoItem's thumbnail in a square ImageView. */
	static class PhotoAdapter extends BaseAdapter
	{
		final Context context;
		final ArrayList photos;

		PhotoAdapter(Context context, ArrayList photos)
		{
			this.context = context;
			this.photos = photos;
		}

		@Override
		public int getCount() { return photos.size(); }

		@Override
		public Object getItem(int position) { return photos.get(position); }

		/**
		 * Item ids are the Dosya_ID values.
		 */
		@Override
		public long getItemId(int position) { return ((PhotoItem) photos.get(position)).id; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled cell when the grid offers one.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null)
			{
				// Converts 120 dp to pixels, for example 240 px at density 2.0.
				int size = (int) (120 * context.getResources().getDisplayMetrics().density);
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			imageView.setImageBitmap(((PhotoItem) photos.get(position)).bitmap);
			return imageView;
		}
	}

	/** "No records" dialog: closes the screen. */
	static class OkDismissListener implements DialogInterface.OnClickListener
	{
		final OperasyonFotolar activity;
		OkDismissListener(OperasyonFotolar activity) { this.activity = activity; }

		@Override
		public void onClick(DialogInterface dialog, int which) { activity.finish(); }
	}

	/**
	 * Deletes the Dosya rows matching where/args and their files, then reloads the grid.
	 */
	static void deletePhotos(OperasyonFotolar activity, String where, String[] args)
	{
		SQLiteDatabase db = new SqlTablolar(activity).getWritableDatabase();
		// Paths are read before the rows are deleted, since afterwards they could no longer be
		// found.
		Cursor cursor = db.rawQuery("SELECT [Dosya] FROM [Dosya] WHERE " + where, args);
		while (cursor.moveToNext())
		{
			// Rows without a path are skipped, and the result of File.delete is ignored, so a
			// missing file does not stop the row deletion.
			if (cursor.getString(0) != null) new File(cursor.getString(0)).delete();
		}
		cursor.close();
		// Uses the same condition and arguments as the select, so the rows removed are the ones
		// whose files were just handled.
		db.delete("Dosya", where, args);
		db.close();
		Toast.makeText(activity, activity.getString(R.string.FotografSilindi), Toast.LENGTH_SHORT).show();
		// Reloading after the last photo is gone shows the no-records dialog.
		activity.loadPhotos();
	}

	/** Confirms the deletion of one photo. */
	static class DeletePhotoConfirmListener implements DialogInterface.OnClickListener
	{
		final OperasyonFotolar activity;
		final int id;
		DeletePhotoConfirmListener(OperasyonFotolar activity, int id) { this.activity = activity; this.id = id; }

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			deletePhotos(activity, "[Dosya_ID] = ?", new String[] { String.valueOf(id) });
		}
	}

	/** Confirms the deletion of every photo of one order (signatures stay). */
	static class DeleteRecordConfirmListener implements DialogInterface.OnClickListener
	{
		final OperasyonFotolar activity;
		final int id;
		final String type;
		DeleteRecordConfirmListener(OperasyonFotolar activity, int id, String type) { this.activity = activity; this.id = id; this.type = type; }

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Same signature filter as queryPhotos, so the delete-all button removes the photos
			// the grid shows for this order.
			deletePhotos(activity, "[DosyaTipi] NOT IN (84,94,104) AND [EmirTip] = ? AND [EmirID] = ?", new String[] { String.valueOf(type), String.valueOf(id) });
		}
	}

	static class BackClickListener implements View.OnClickListener
	{
		final OperasyonFotolar activity;
		BackClickListener(OperasyonFotolar activity) { this.activity = activity; }

		@Override
		public void onClick(View v) { activity.finish(); }
	}

	static class DeleteAllClickListener implements View.OnClickListener
	{
		final OperasyonFotolar activity;
		DeleteAllClickListener(OperasyonFotolar activity) { this.activity = activity; }

		/**
		 * Passes the order the screen was opened for.
		 */
		@Override
		public void onClick(View v) { activity.confirmDeleteByRecord(activity.orderId, activity.orderType); }
	}

	/** Opens the tapped photo in OperasyonFotoAyrinti; the grid reloads in onStart on return. */
	static class PhotoItemClickListener implements AdapterView.OnItemClickListener
	{
		final OperasyonFotolar activity;
		PhotoItemClickListener(OperasyonFotolar activity) { this.activity = activity; }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			PhotoItem item = (PhotoItem) activity.photos.get(position);
			Intent intent = new Intent(activity, OperasyonFotoAyrinti.class);
			intent.putExtra("fotoYolu", item.path);
			intent.putExtra("fotoID", item.id);
			intent.putExtra("fotoAciklama", item.aciklama);
			activity.startActivity(intent);
		}
	}

	/** A long press asks to delete the photo. */
	static class PhotoLongClickListener implements AdapterView.OnItemLongClickListener
	{
		final OperasyonFotolar activity;
		PhotoLongClickListener(OperasyonFotolar activity) { this.activity = activity; }

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			activity.confirmDeletePhoto(((PhotoItem) activity.photos.get(position)).id);
			// Returning true consumes the long press, so no item click follows.
			return true;
		}
	}
}
