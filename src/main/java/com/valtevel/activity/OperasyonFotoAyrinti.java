/*
 * Shows one stored photo at full size. onCreate takes the Dosya_ID from the "DosyaID" extra, reads
 * that row's DosyaBlob bytes and decodes them into the image view. The back and delete buttons
 * each get a listener object that holds this activity. confirmDelete opens the yes/no dialog whose
 * positive button hands the id to DeletePhotoListener.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

//activity for viewing detail info of operation photos taken in "operasyon" module
public class OperasyonFotoAyrinti extends Activity 
{
	Button backButton,deleteButton;
	ImageView imageView;
	byte[] imageBytes;
	int fileId = 0 ;
	Context context = this; 	
	DatabaseHelper database;
	/**
	 * The dialog only asks; nothing is deleted unless the Evet button runs DeletePhotoListener
	 * with this id.
	 */
	public void confirmDelete(int id) 
	{
		 //FOTO SILME ONAYI 
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setTitle(getString(R.string.OnayVeriniz));
		 builder.setMessage( getString( R.string.FotografiSilmekIstediginizeEminMisiniz ) );
		 builder.setPositiveButton(getString(R.string.Evet), new DeletePhotoListener(this,id));
		 builder.setNegativeButton(getString(R.string.Hayir), null);
		 builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operasyon_foto_ayrinti);
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context , OperasyonFotoAyrinti.class.getName() ) );
		
		Bundle extras = getIntent().getExtras();
		
		// Without extras fileId stays 0 and the query looks for Dosya_ID 0.
		if( extras != null )
		 fileId = extras.getInt("DosyaID");
		
		// receiving layout elements
		imageView = findViewById(R.id.imageview_operasyonfotoayrinti);
		backButton = findViewById(R.id.operasyonfotoayrinti_btngeri);
		deleteButton = findViewById(R.id.operasyonfotoayrinti_btnsil);
		
		//Assigning onClickListeners
		backButton.setOnClickListener( new BackClickListener(this) );		
		deleteButton.setOnClickListener( new DeleteClickListener(this) );		
		
		database = new DatabaseHelper(context);
		String sql = "SELECT * FROM [Dosya] WHERE [Dosya_ID]=" + fileId ;
			
		SQLiteDatabase readableDb = database.getReadableDatabase();
		Cursor cursor = readableDb.rawQuery(sql, null); 
		
		  // If several rows matched, imageBytes would keep the blob of the last one read.
		  while (cursor.moveToNext()) 
		  {
			  imageBytes = cursor.getBlob(cursor.getColumnIndex("DosyaBlob"));
		  }
		  cursor.close();
		  readableDb.close();
		
		  // decodeByteArray decodes every byte from offset 0 at full size.
		  imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
	}	 
}
