package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

import java.util.ArrayList;

//activity for viewing,managing operation photos taken in "operasyon" module
public class OperasyonFotolar extends Activity 
{
	DatabaseHelper database;
	Button backButton,deleteAllButton; 
	TextView warningText;
	int orderId = 0;
	String orderType = "";			
	Context context = this;
	GridView photoGrid;		
	ArrayList photos = new ArrayList();
	
	/**
	 * Decodes at full size with no sampling. BitmapFactory returns null for bytes it cannot
	 * decode.
	 */
	public static Bitmap decodeBitmap(byte[] data)
	{
	    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	    return bitmap;
	}
	
	/**
	 * Called from onStart, so the grid is rebuilt each time the screen returns to the front, for
	 * example after a delete. With no photos, the controls are hidden and a dialog appears, but an
	 * empty adapter is still set.
	 */
	public void loadPhotos() 
	{			
		// queryPhotos appends to this same field, so it is reset first. Without the reset, each
		// onStart would add the photos again.
		photos = new ArrayList();		
		photos = queryPhotos();				
		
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
	 * Rows with KayitTipi 4 are left out. Every matching blob is decoded into memory at once.
	 */
	public ArrayList queryPhotos() 
	{		
		   database=new DatabaseHelper(context); 			
		   String sql = "SELECT * FROM [Dosya] WHERE [KayitTipi]<>4"  + " AND [EmirTip] =? AND [EmirId]=" + orderId; 			
		   // The (Object) cast selects String.valueOf(Object), so a null orderType binds the text
		   // "null" instead of throwing.
		   Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf((Object) orderType) }); 	
		  
		  while (cursor.moveToNext()) 
		  {
			  byte[] tempBytes = cursor.getBlob(cursor.getColumnIndex("DosyaBlob"));
			  int id = cursor.getInt(cursor.getColumnIndex("Dosya_ID"));
			 
			  photos.add(new PhotoItem(decodeBitmap(tempBytes),id)); 		 
		  }	 
		  
	return photos;
	} 			
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operasyon_fotolar_gridview);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context , OperasyonFotolar.class.getName() ) );
		
		warningText = (TextView)findViewById(R.id.tvuyari_fotosil);
		
		Bundle extras = getIntent().getExtras();
		
		if( extras != null ) 
		{
			// Without extras, orderId stays 0 and orderType stays "".
			orderId = extras.getInt("EmirID");
			orderType = extras.getString("EmirTip");			
		}
		
		// receiving layout elements
		backButton = (Button) findViewById(R.id.operasyonfotolar_btngeri);
		deleteAllButton = (Button) findViewById(R.id.operasyonfotolar_btnhepsinisil);
		photoGrid = (GridView) findViewById(R.id.gridview_operasyon_fotolar);
				
		//Assigning onClickListeners
		backButton.setOnClickListener( new BackClickListener2(this) );		
		deleteAllButton.setOnClickListener( new DeleteAllClickListener(this) );					
		photoGrid.setOnItemClickListener( new PhotoItemClickListener(this) );		
		photoGrid.setOnItemLongClickListener( new PhotoLongClickListener(this) );		
	}	
	@Override
	protected void onStart()
	{		
		// Photos load before super.onStart.
		loadPhotos();
		super.onStart();
	}
}
