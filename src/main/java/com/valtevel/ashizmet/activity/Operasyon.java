/*
 * Runs the work screen of the current order, whose ids come from glo and whose switches come from
 * GloPreferences. onCreate fills the result spinner from Sonuc and then restores the saved
 * GidenSonuc values into it, so these two loads must stay in that order. For photos, capturePhoto
 * creates the file and its FileProvider uri, and onActivityResult recompresses that file and
 * inserts a Dosya row pointing at it. Saving validates the result, updates GidenSonuc, returns the
 * signature to the caller and flags the order's Dosya rows for sending. The hold button instead
 * queues a CALL statement and closes the screen.
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every button uses this activity as its click listener, and onClick dispatches on the view id.
 */
public class Operasyon extends Activity implements View.OnClickListener 
{
Context context = this; 	
Button criteriaButton,materialButton,partFreeInterventionButton,nonconformityButton,addPhotoButton,photosButton,holdButton,signButton,saveButton;
EditText receiverInput, personnelRemarkInput, fisNoInput;
Spinner resultSpinner;
/**
 * Created in onCreate and replaced by checkNonconformity; each method opens its own database from
 * it and closes that database before returning.
 */
SqlTablolar database;
/**
 * Read once when the activity is constructed. onCreate uses this copy, while the other methods
 * read glo.getEmirTip() again.
 */
String orderType = glo.getEmirTip(); 
GloPreferences preferences;
/**
 * Filled in onCreate from the preferences BRKD_OKU, PMUD_KNT and TesisBarkodTip, each 0 when
 * unset; they decide which criteria screen opens and which save checks run.
 */
int criteriaMode,checkFlag,barcodeType;
/**
 * Parallel to the spinner labels: item i holds the SonucID and Sonuc of spinner position i, and
 * item 0 is the blank entry with SonucID "-1".
 */
List resultItems;
HashMap resultItem;
/**
 * Subfolder under the app's external Pictures directory where createPhotoFile puts camera images.
 */
static String folderName = "AsHizmet";
/**
 * Set by createPhotoUri just before the camera starts, together with photoFile.
 */
private Uri photoUri;
/**
 * Kept across activity recreation through onSaveInstanceState and onCreate under the key
 * "photoFile", so onPhotoCaptured still finds the file if the activity was rebuilt while the
 * camera ran.
 */
private File photoFile;
/**
 * Stays empty until the signature screen returns data with an "imza" extra; save passes it back to
 * the caller under the same key.
 */
String signature = ""; 	
int signRequestCode = 1;
int recordType = 0;	//KAYITTIPI = 0 Manuel = 1 A - 2 B - 3 Interim 
String logTag = Operasyon.class.getSimpleName();
   
/**
 * Re-encodes the photo at imagePath as JPEG into the same file and adds a Dosya row holding the
 * file's path, which ResimGonderServis uploads later. Any exception is only logged.
 */
private void saveImageToDb(String imagePath) 
  { 	  		
	   File file = new File(imagePath);
	   	 //Get the dimensions of the bitmap
	    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, only the size is read into outWidth and outHeight and no
	    // pixels are allocated.
	    bmpFactoryOptions.inJustDecodeBounds = true; 
	    BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
	    int imageHeight = bmpFactoryOptions.outHeight; 
	    int imageWidth = bmpFactoryOptions.outWidth;
	    Bitmap bitmapFile = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
		try 
		{
			 Log.v("Operasyon>convertImageToBase64",file+"----\n"+imagePath);
			// This second decode loads the full image, which is then compressed into memory.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);        
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    	// Quality 25 on the 0 to 100 JPEG scale; the smaller JPEG replaces the camera's file.
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
	    	byte[] blobByteArray = baos.toByteArray();
	    	// Opening the stream truncates the camera file, so after the write the file holds only
	    	// the compressed bytes; finally closes the stream even when the write fails.
	    	FileOutputStream fos = new FileOutputStream(file);
	    	try {
	    		fos.write(blobByteArray);
	    	} finally {
	    		fos.close();
	    	}
			  
	    	// For any other order type recordType keeps its current value, which is 0 unless an
	    	// earlier call set it.
	    	if(glo.getEmirTip().contentEquals("A")) recordType = 1;
	    	else if(glo.getEmirTip().contentEquals("B")) recordType = 2; 
	    	else if(glo.getEmirTip().contentEquals("I")) recordType = 3;
	    	
       		// Ok 0 marks the row as not sent yet; markRecordsToSend counts such rows when the
       		// order is saved.
       		SQLiteDatabase sqlitedatabase = database.getWritableDatabase();    		           		
       		ContentValues values=new ContentValues();          		
       		values.put("EmirID", glo.getEmirID());       		
       		values.put("EmirTip", glo.getEmirTip());
       		values.put("TesisID", glo.getTesisID(context));
       		values.put("DosyaTipi", recordType);
       		// The row stores the absolute path, not the image bytes, so deleting the file leaves
       		// the row pointing at nothing.
       		values.put("Dosya", file.getAbsolutePath());
       		values.put("DosyaAciklama", "Foto\u011fraf");
       		values.put("Ok", 0);
       		values.put("Tarih", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));

       		sqlitedatabase.insert("Dosya", null, values); 
       		sqlitedatabase.close();
		}
		catch(Exception e)
		{
			// If the database part fails, the file has already been overwritten but no row exists
			// for it.
			Log.v("log_tag", e.toString());
		}
  } 
 
 /**
  * Builds the CALL statement of the hold event (IslemTip 3) for the current order and hands it to
  * the command queue. It is not run here.
  */
 final void sendWaitTimeNotice()
 {
	   // The company from glo.getSirket selects the schema, and the timestamp is fixed when the
	   // statement is built.
	   String sqlSorgu="CALL "+glo.getSirket(context)+".mbl64_gonder_arzbkm_islemsure_ekle('64','0', "+
		          "'"+glo.getCihazID(context)+"','"+glo.getTesisID(context)+"','"+glo.getPerID(context)+"', '0', "+
		          "'"+TarihFormat.Now("yyyy-MM-dd HH:mm:ss")+"','','','','3', "+
		          "'"+glo.getEmirTip()+"', '"+glo.getEmirID()+"','')";		   
	   		Log.w("Operasyon>MudahaleBekletZamaniGonder>SQL=", sqlSorgu);
	   		database.JsonGonderEkle("J", "-1", null, "OK", sqlSorgu);
 }
  /*
    * Handles the signature and camera results.
    * */
    @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
   {		  		  
  		    // Request code 1 is the signature screen. SignatureActivity stores the signature itself
  		    // and returns RESULT_OK without data.
  		    if (requestCode == signRequestCode  && resultCode == RESULT_OK && data != null )
  		    {
  		    	signature = data.getStringExtra("imza");
  		    }
  		    
  	      	// The camera was given EXTRA_OUTPUT, so it writes into photoFile and its result intent
  	      	// may carry no data; only the codes are checked.
  	      	if (requestCode == photoRequestCode && resultCode == RESULT_OK ) 
          {	  
  	      		onPhotoCaptured(true);  	      		
  	      		Toast.makeText(context, getString(R.string.FotografEklendi), Toast.LENGTH_SHORT).show();
          } 
  	      
  	      	// Runs for every request code after the cases above.
  	      	super.onActivityResult(requestCode, resultCode, data);
   }
    
  	private void onPhotoCaptured(boolean captured) 
  	{		  		  			  	
  		// photoFile is set by capturePhoto before the camera starts; it is the file the camera was
  		// told to write through photoUri.
  		saveImageToDb(photoFile.getPath());	
  	}
  	
  	/**
  	 * A warning is shown when the facility has any row in its latest month.
  	 */
  	private void checkNonconformity()
  	{
  		//UYGUNSUZLUK VAR/YOK KONTROLU
   		database=new SqlTablolar(this);
		SQLiteDatabase db=database.getWritableDatabase();
		// The subquery picks the highest Ay of the facility, so only its newest month counts; for
		// example, with rows for Ay 3 and Ay 4 only the Ay 4 rows are counted.
		String selectSql ="SELECT ts.* FROM [TeknikSorunlar] ts " +  
		  	 "WHERE TesisID = " + glo.getTesisID(context) + " "+ 
		  	 " AND ts.[Ay] = ( SELECT MAX(Ay) FROM [TeknikSorunlar] WHERE TesisID = ts.[TesisID] ) ";
		 Cursor cursor=db.rawQuery(selectSql, null);  
		 int kayitSayisi = cursor.getCount();
		 cursor.close();
		 db.close();
		    if(kayitSayisi > 0)//Asansörde Uygunsuzluk bulunmaktadır.
		    	Mesaj.Uyari("Asans\u00f6rde Uygunsuzluk Bulunmaktad\u0131r.", context);			
   		
  	}
  	
  	/**
  	 * Must run after loadResultSpinner. The spinner position whose item has the stored SonucID
  	 * is selected, and position 0 is the blank entry. If several rows match, the last one wins.
  	 */
  	private void loadSavedResult()
  	{
  		SQLiteDatabase db = database.getReadableDatabase();
  		String sql = "SELECT * FROM GidenSonuc WHERE GidSnc_ID = " + glo.getGidSncID(context) ;
		  Cursor cursor = db.rawQuery(sql, null);
		  	while (cursor.moveToNext()) 
		  	{
		  		// SonucID values are compared as strings; for example, a stored "5" held by item 2
		  		// selects spinner position 2, and with no match the selection stays at the blank
		  		// position 0.
		  		for (int i = 0; i < resultItems.size(); i++)
		  			if (((HashMap) resultItems.get(i)).get("SonucID").equals(cursor.getString(cursor.getColumnIndex("SonucID"))))
		  				resultSpinner.setSelection(i);
		  		// Each matching row overwrites the three text fields, so the last row's values
		  		// remain.
		  		personnelRemarkInput.setText(cursor.getString(cursor.getColumnIndex("PersonelGorus")));
		  		receiverInput.setText(cursor.getString(cursor.getColumnIndex("TeslimAlan")));		  		
		  		fisNoInput.setText(cursor.getString(cursor.getColumnIndex("FisNo")));
		  	}	
		  	
		  	db.close();
		  	cursor.close();
  	}
  	private void loadResultSpinner()
  	{
  		// labelList holds the text shown in the spinner and resultItems the matching ids, built in
  		// the same order.
  		List labelList = new ArrayList();
  		resultItems = new ArrayList();
  		SQLiteDatabase db = database.getReadableDatabase();
  		
  		 //bos deger ekleniyor.
  		 labelList.add("");
  		 // The blank first entry lets the spinner start with no result; save rejects it by its
  		 // empty text, and hold requires it.
  		 resultItem = new HashMap(); 
  		 resultItem.put("SonucID", "-1");
  		 resultItem.put("Sonuc", "");
         resultItems.add(resultItem);
         
  		 //Sonuc tablosundan Sonuc ve SonucID aliniyor
		  String sql = "SELECT snc.[Sonuc], snc.[SonucID] FROM Sonuc snc WHERE snc.[Tipi] = 0 ORDER BY snc.[SonucID]";
		  // Only Tipi 0 results are listed, sorted by SonucID, so positions 1 to n follow that
		  // order.
		  Cursor cursor = db.rawQuery(sql, null);
		  
		  	while (cursor.moveToNext()) 
		  	{
		  		// dropdown'a gonderilecek string
		  		String sonuc = cursor.getString(cursor.getColumnIndex("Sonuc"));
		  		// arraylist'e eklenen bakim sonucu id'si
		  		String sonucID = cursor.getString(cursor.getColumnIndex("SonucID"));
		  		// dropdown'a eklenen sonuc ismi
		  		labelList.add(sonuc);
		  		
		  		// A new map per row is needed because resultItems keeps references; reusing one
		  		// map would make every entry show the last row.
		  		resultItem = new HashMap();		  		
		  		 resultItem.put("SonucID", sonucID);
		  		 resultItem.put("Sonuc", sonuc);
		         resultItems.add(resultItem);
		  	}
		  	ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labelList);

		  	// Setting dropdown layout style 
		  	spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  	 
		  	// attaching data adapter to spinner
		  	resultSpinner.setAdapter(spinnerAdapter);
		  	db.close();
		  	cursor.close();
  	}    
  	private boolean hasPartsOrInterventions()
  	{
  		  boolean hasPartOrIntervention = false;
  		  
  		  SQLiteDatabase db = database.getReadableDatabase();
  		     // Both tables are read for the same GidSnc_ID; a row in either one is enough.
  		     String sql = "SELECT * FROM GidenParcasizMdhl g WHERE g.GidSnc_ID = " + glo.getGidSncID(context);
  		     Cursor takilanPartMdhlCursor = db.rawQuery(sql,null);
  		  
  		     sql = "SELECT * FROM GidenTakilanMlz g WHERE g.GidSnc_ID = " + glo.getGidSncID(context);
   		     Cursor takilanMlzCursor = db.rawQuery(sql,null);
   		     
  		  // true when a part-free intervention or an installed material record exists
  		  if(takilanMlzCursor.getCount() > 0 || takilanPartMdhlCursor.getCount() > 0)
  		  {
  			hasPartOrIntervention = true;
  		  }
  		  takilanMlzCursor.close();
  		  takilanPartMdhlCursor.close();
  		  db.close();
  		
  		  
  	return hasPartOrIntervention;
  	}
  	
  	private String getUnmaintainedGroups()
  	{
  		// null means every group has been scanned, which is what the save check tests for.
  		String okunmayanBolum = null;
 		 SQLiteDatabase db = database.getReadableDatabase();
		     
	    // Lists the facility's barcodes whose type is not 0 and that have no BakimGrubuKontrol row
	    // for the current GidSnc_ID.
	    String sqlSorgu = " SELECT * " +
	   		 " FROM [vw_TesisBarkod] a " +
	   		 " WHERE CAST(a.[BarkodTipi] AS INTEGER) <> 0 " +
	   		 " AND a.[TesisID]= " + glo.getTesisID(context) + " AND a.[BarkodNo] NOT IN (SELECT b.BarkodNo FROM [BakimGrubuKontrol] b WHERE b.[GidSnc_ID] = "+glo.getGidSncID(context)+" )" ;
		Log.w("kontrol1>Operason>BolumBarkodOkunmayan>sqlSorgu = ", sqlSorgu);
		Cursor cursor = db.rawQuery(sqlSorgu, null);
	
			while (cursor.moveToNext()) 
			{
				// Names are joined with newlines, so groups G1 and G2 give G1 and G2 on separate
				// lines, which the save toast shows above its message.
				if(okunmayanBolum == null)
				  okunmayanBolum = cursor.getString(cursor.getColumnIndex("GrupAdi"));
				else 
				  okunmayanBolum += "\n" + cursor.getString(cursor.getColumnIndex("GrupAdi"));
			}	
	
			db.close();
			cursor.close();
			Log.w("kontrol1>Operason>BolumBarkodOkunmayan>okunmayanBolum = ", ""+okunmayanBolum);
  		return okunmayanBolum;
  	}
  	 
  	   /**
  	    * Differs from signRequestCode 1, so onActivityResult can tell camera and signature results
  	    * apart.
  	    */
  	   int  photoRequestCode = 100;
  	   /*
  	    * Intent to open camera.
  	    * */
  	   private void capturePhoto() 
  	   {
  	    Intent takeCameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
  	    photoUri = createPhotoUri();
  	    // When no file could be created, the camera is not opened and nothing is shown.
  	    if (photoUri == null) return;
  	    takeCameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, photoUri );
  	    startActivityForResult( takeCameraIntent, photoRequestCode );
  	    
  	   }

  	   private File createPhotoFile() 
     {
  		   
  	    // External sdcard location
  	       File mediaStorageDir = new File(
  	           getExternalFilesDir(Environment.DIRECTORY_PICTURES),
  	           folderName);
  	       // mkdirs runs only when the folder is missing; if it fails mediaFile stays null and
  	       // capturePhoto gives up.
  	       File mediaFile = null;
  	     //Create the storage directory if it does not exist
  	       if ((! mediaStorageDir.exists()) && (! mediaStorageDir.mkdirs())){
  	           Log.d("Failed create directory", "Oops! Failed create "
  	                   + folderName + " directory");
  	           
  	       }else {
  	    	   
  	         // Create a media file name
  	         String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
  	        	 // The name is IMG_ followed by the date, an underscore, the time to the second
  	        	 // and .jpg.
  	        	 mediaFile = new File(
                mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
  	       }
	    return mediaFile;
     }
  	    
  	   public Uri createPhotoUri() 
  	   {
  	       photoFile = createPhotoFile();
  	       if (photoFile == null) return null;
                  // The authority must match a FileProvider declared for this package, and the
                  // file must lie in one of its configured paths, or getUriForFile throws.
                  return FileProvider.getUriForFile(context, getPackageName() + ".provider", photoFile);
               
  	   }
  	   
  	public void markRecordsToSend()
  	{
  		boolean isAnyRecordsRemainsUnsent = false;
  		SqlTablolar dbHelper=new SqlTablolar(context);    		
  		SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
		SQLiteDatabase db=dbHelper.getReadableDatabase(); 		   		
   		ContentValues values = new ContentValues();
   		values.put("Gonderilecek", 1);
   		// This count covers Dosya rows of every order, while the update below touches only the
   		// current order.
   		String sqlSorgu = "SELECT * FROM [Dosya] WHERE [Ok] = 0";
			Cursor cursor=db.rawQuery(sqlSorgu, null);
			  
			    if(cursor.getCount() > 0 )//GÖNDERİLMEMİŞ FOTO OLMALI. OK=0 OLMALI...
			    	isAnyRecordsRemainsUnsent = true;
			    cursor.close();
			    
       		// When any unsent row exists, all Dosya rows of the current order get Gonderilecek 1,
       		// including rows whose Ok is already 1.
       		if(isAnyRecordsRemainsUnsent)
       			sqlitedatabase.update("Dosya", values, "EmirID = " + glo.getEmirID() + " AND EmirTip = '" + glo.getEmirTip() +"'" , null);
       		sqlitedatabase.close();
  	}
	@Override
	public void onClick(View v) 
	{
		Intent intent = null;
		Bundle bundle = null;
		// Read for every button; the blank first spinner entry gives an empty string, which save
		// and hold both test.
		String selectedResult = resultSpinner.getSelectedItem().toString();
		
		switch(v.getId())
		{
		case R.id.btnfotoekle_operasyon:
			capturePhoto();
			break;
		case R.id.btnfotolar_operasyon:
			intent = new Intent(context, OperasyonFotolar.class);
			intent.putExtra("EmirID", glo.getEmirID());
			intent.putExtra("EmirTip", glo.getEmirTip());
			startActivity(intent);
			break;
		case R.id.btnimza_operasyon:
			intent = new Intent(this, SignatureActivity.class);
			intent.putExtra("EmirTip", glo.getEmirTip());
			intent.putExtra("EmirId", glo.getEmirID());
			intent.putExtra("TesisId", glo.getTesisID(context));
			startActivityForResult(intent, signRequestCode);
			break;			
		case R.id.btnbakimkriter_operasyon:
			// Barcode type 0 or mode 0 opens the group screen, and barcode type 1 with mode 1 opens the
			// per-elevator screen. Any other combination leaves intent null and opens nothing.
			if(barcodeType == 0 || criteriaMode == 0 ){
			    intent=new Intent(this,BkmKrtGrup.class);
			}else if (barcodeType == 1 && criteriaMode == 1){
			    intent = new Intent(this,BkmKrtAsansorGrupKriter.class);
			}			
			if(intent != null)
			    startActivity(intent);
			break;
			
		case R.id.btnmalzemetak_operasyon:			
			startActivity(new Intent(this,TakilanStok.class));
			break;
			
		case R.id.btnparcasizmudahale_operasyon:						
			startActivity(new Intent(context,ParcasizMudahale.class));
			break;
			
		case R.id.btnuygunsuzluklar_operasyon:
			intent = new Intent( context,OperasyonMevcutUygunsuzluklar.class );
			intent.putExtra("Ekle", true);
			if( glo.getEmirTip().contentEquals( "B" ) || glo.getEmirTip().contentEquals( "I" ) )
				intent.putExtra("Ekle", false);
			startActivity(intent);
			break;
			
		case R.id.btnkaydet_operasyon:
			// The checks run in order: a result must be chosen, then no unscanned groups may
			// remain (B orders, mode 1, barcode type 1 only), then the part check runs. The part check
			// does not look at saveData, so its dialog can appear even after an earlier check
			// failed.
			boolean saveData = true;
			//sonuc bilgisini alıyoruz.			
			if( selectedResult.contentEquals("") )
			{
				Toast.makeText(context, getString(R.string.SonucBilgisiniDoldurmalisiniz), Toast.LENGTH_SHORT).show();  
				resultSpinner.requestFocus();
				saveData=false;
			}
		
			// The unscanned-group check runs only when both switches are 1, and it blocks the save
			// only for B orders.
			if(saveData && criteriaMode == 1 && barcodeType == 1)
			{
				String okunmayanBolum = this.getUnmaintainedGroups();
				if(glo.getEmirTip().contentEquals("B") && okunmayanBolum != null)
				{
					Toast.makeText(context, okunmayanBolum + "\n" + getString(R.string.BolumlerininBakimiYapilmamis), Toast.LENGTH_LONG).show();
		    		saveData = false;	
				}
			}
						
			//ASANSORDE PART NONCONFORMITY YAPILMIS OLMALI..
			if(checkFlag == 1 && glo.getEmirTip().contentEquals("A") && !this.hasPartsOrInterventions() )
			{
			  // Reached for A orders with PMUD_KNT set to 1 when neither an installed material nor
			  // a part-free intervention exists for the current GidSnc_ID.
			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setTitle(getString(R.string.Dialog_Baslik_EksikveyaHatali));
			  builder.setMessage(getString(R.string.Dialog_Mesaj_TakilanMalzemeVeyaMudahaleYok));
			  builder.setNegativeButton(getString(R.string.Tamam), null);
			  builder.show();
			  saveData = false;
			}
						
			if(saveData)
	    	{
				// The spinner position indexes resultItems directly because both lists were built
				// in the same order; for example, position 3 gives the third Sonuc row's id.
				int selectedSpinnerItemPosition = resultSpinner.getSelectedItemPosition();
				
				  HashMap map = (HashMap) resultItems.get(selectedSpinnerItemPosition);
				  String sonucID = (String) map.get("SonucID");
				  SQLiteDatabase db = database.getWritableDatabase();
				  ContentValues values=new ContentValues();      
	       		  values.put("EmirID", glo.getEmirID());       		
	       		  values.put("EmirTip", glo.getEmirTip());
	       		  values.put("SonucID", sonucID );	// spinner dan secilen sonuc
	       		  
	       		  if( !personnelRemarkInput.getText().toString().contentEquals("") )		
	       		 	  values.put("PersonelGorus", personnelRemarkInput.getText().toString() );
	       		  else
	       			  values.put("PersonelGorus", "");
	       		  
	       		  if(  !receiverInput.getText().toString().contentEquals("") )
	       		  	  values.put("TeslimAlan", receiverInput.getText().toString());	          		
	       		  else
	       			  values.put("TeslimAlan", ""); 
	       		  values.put("FisNo", fisNoInput.getText().toString());
	       		  
	       		  // This only updates: if no GidenSonuc row has the current GidSnc_ID, nothing is
	       		  // stored, but the screen still closes with RESULT_OK.
	       		  db.update("GidenSonuc", values, "GidSnc_ID = " + glo.getGidSncID(context), null);        		
	       		  db.close();	    		  
	       		  
	       		  bundle = new Bundle();
	       		  // The caller receives the signature, or an empty string when none came back from
	       		  // the signature screen.
	       		  bundle.putString("imza", signature);
	       		  intent=new Intent();
	       		  intent.putExtras(bundle);
	       		  setResult(Activity.RESULT_OK, intent);
	       		  
	       		  // Runs before finish and opens a helper of its own.
	       		  markRecordsToSend();	          					
	       		  finish();
	    	}
			break;
			
		case R.id.btnmudahalebeklet_operasyon:
			
			// An intervention can be put on hold only while no result is selected. The
			// confirmation goes through HoldConfirmListener.
			if(selectedResult.length() == 0 )
			 {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.OnayVeriniz));
				builder.setMessage(getString(R.string.YapilanMudahaleyiBekletmekIstiyorMusunuz));
				builder.setPositiveButton(getString(R.string.Evet), new HoldConfirmListener(this));
				builder.setNegativeButton(getString(R.string.Hayir), null);
				builder.show();
			 }
			else
				  Toast.makeText(context, getString(R.string.SonucGirildigiIcinMudahaleBekletilemez), Toast.LENGTH_SHORT).show();
				
					break;    		
		}	
				
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// All setup runs before super.onCreate, which is called last.
		setContentView(R.layout.operasyonlar);
		// Replaces the default handler for every thread of the process, not just for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata( context , Operasyon.class.getName() ) );
		
		System.out.println("IMZAA:"+signature);
		//Setting up preferences
		preferences = new GloPreferences(context);
		// Setting up database
		database = new SqlTablolar(context);
		// Restores the camera target when the activity is rebuilt, as saved by
		// onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null)
			photoFile = new File(savedInstanceState.getString("photoFile"));
		//receives criteriaMode, barcodeType (TesisBarkodTip: 0 general, 1 group barcodes)
		barcodeType = preferences.GetInt("TesisBarkodTip", 0);
		// Both values are stored as strings and parsed here; a non-numeric value throws
		// NumberFormatException.
		criteriaMode = Integer.valueOf(preferences.GetString("BRKD_OKU", "0"));        
		checkFlag = Integer.valueOf(preferences.GetString("PMUD_KNT", "0"));

		// Setting up layout elements
		criteriaButton = findViewById(R.id.btnbakimkriter_operasyon);
		materialButton = findViewById(R.id.btnmalzemetak_operasyon);
		partFreeInterventionButton = findViewById(R.id.btnparcasizmudahale_operasyon);
		nonconformityButton = findViewById(R.id.btnuygunsuzluklar_operasyon);
		addPhotoButton = findViewById(R.id.btnfotoekle_operasyon);
		photosButton = findViewById(R.id.btnfotolar_operasyon);
		holdButton = findViewById(R.id.btnmudahalebeklet_operasyon);
		signButton = findViewById(R.id.btnimza_operasyon);		
		saveButton = findViewById(R.id.btnkaydet_operasyon);
		personnelRemarkInput = findViewById(R.id.etpersonelgorus_operasyon);//personel gorus
		receiverInput = findViewById(R.id.etteslimalan_operasyon);//teslim alan
		resultSpinner=findViewById(R.id.spsonuc_operasyon);
		fisNoInput = findViewById(R.id.etfisNo_operasyon);//fis no

		// Setting up onClick listeners
		criteriaButton.setOnClickListener(this);
		materialButton.setOnClickListener(this);
		partFreeInterventionButton.setOnClickListener(this);
		nonconformityButton.setOnClickListener(this);
		addPhotoButton.setOnClickListener(this);
		photosButton.setOnClickListener(this);
		holdButton.setOnClickListener(this);
		signButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// The receipt number is entered here only when the firm numbers receipts on the device.
		if(preferences.GetString("FISNO", "Ana Makina").contentEquals("Ana Makina"))
			fisNoInput.setVisibility(View.GONE);
		//Checking Nonconformity
		this.checkNonconformity();
		
		//The criteria button is only shown for type B orders
		if(!orderType.contentEquals("B"))
			criteriaButton.setVisibility(View.GONE);
		
		if(orderType.contentEquals("I"))
			nonconformityButton.setVisibility(View.GONE);
		
		// loadSavedResult selects by position in resultItems, so the spinner must be filled first.
		loadResultSpinner();
		loadSavedResult();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		getMenuInflater().inflate(R.menu.operasyon_menu, menu);		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent intent = null;
		InternetKontrol nc = new InternetKontrol(context);
		boolean onSelectedResult = true;
		
	       // Handle item selection
	       switch (item.getItemId()) 
	       {   
	           case R.id.menu_operasyon_takilanmalzeme:
	        	   // Both list entries open only when InternetKontrol reports a connection;
	        	   // otherwise nothing starts here.
	        	   if(nc.InternetVarmi(true))
	        	   {
		        	   intent=new Intent(context, IslemTurListele.class);
		        	   intent.putExtra("IslemTip", "takilanmalzeme");
		        	   startActivity(intent);	
	        	   }
	 			   break;
	        	   
	           case R.id.menu_operasyon_yapilanmudahale:
	        	   if(nc.InternetVarmi(true))
	        	   {
		        	   intent=new Intent(context, IslemTurListele.class);
		        	   intent.putExtra("IslemTip", "yapilanmudahale");
		        	   startActivity(intent);
	        	   }
	 			   break;
	 		   		               	
	           case R.id.menu_operasyon_asansorsorumlu:		               		
	              intent=new Intent(context, AsansorSorumlusu.class);
	              startActivity(intent);
	              break;
	              
	           case R.id.menu_operasyon_asansor_teknikozellik:
	        	   intent = new Intent(context, TesisTeknikOzellik.class);
	        	   startActivity(intent);
		 	       break;
	 	       
	           default:
	           		// Any other id goes to the default handling, and its return value is passed
	           		// on.
	           		onSelectedResult = super.onOptionsItemSelected(item);
	       }
		    
		return onSelectedResult;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the path is saved; photoUri is rebuilt when a new photo is taken.
		if (photoFile != null)
			outState.putString("photoFile", photoFile.getPath());
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		
	}

	/**
	 * Positive button of the hold dialog: queues the hold event and leaves the screen.
	 */
	static class HoldConfirmListener implements DialogInterface.OnClickListener
	{
		final Operasyon operasyon;

		HoldConfirmListener(Operasyon operasyon)
		{
			this.operasyon = operasyon;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// No result is set before finish, so the caller sees RESULT_CANCELED rather than the
			// save result.
			operasyon.sendWaitTimeNotice();
			operasyon.finish();
		}
	}
}
