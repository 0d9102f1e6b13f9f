/*
 * Sends one scanned UPC code to the server's "upcfooditems" request and turns the XML reply into a
 * list of FoodWebLabelEntity objects, each with its serving size options and nutrient values. The
 * task first shows a blocking progress dialog on the UI thread, then posts and parses on the
 * background thread, and finally hands a success flag and the list to the listener on the UI
 * thread. Callers construct it with a Context, call setCallback, then execute it with the UPC
 * string.
 */
package app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UPCScanNutritionRequestAsyncTask extends AsyncTask<String, Void, Boolean> {
	
	private Context mContext;
	private ProgressDialog mProgDialog;
	private AlroRexServerCommunication mCommunication;
    /**
     * Filled only by doInBackground and passed to the callback afterwards; labels parsed before a
     * later parse error are still in it.
     */
    private ArrayList<FoodWebLabelEntity> mLabelList;
    private String mCommunicationResult;
    private OnUPCNutritionDataReceivedListener mCallback;
    
    public static interface OnUPCNutritionDataReceivedListener { 
		public void onUPCNutritionDataReceived(boolean success, ArrayList<FoodWebLabelEntity> labelList);
	}
	
	/**
	 * Must run before execute, because onPostExecute calls mCallback with no null check.
	 */
	public void setCallback(FoodItemUPCScanActivity activity) {
		mCallback = activity;
	}
	
	public UPCScanNutritionRequestAsyncTask(Context ctx) {
		mContext = ctx;
		mCommunication = new AlroRexServerCommunication(mContext);
		mLabelList = new ArrayList<FoodWebLabelEntity>();
	}
	
	@Override
	 protected void onPreExecute() {
		 mProgDialog = new ProgressDialog(mContext);
		 mProgDialog.setTitle("Please wait..");
		 mProgDialog.setMessage("Analyzing UPC to determine nutrition");
		 // Back presses and outside touches do not close the dialog, so the Cancel button is the
		 // only way to stop the scan from it.
		 mProgDialog.setCancelable(false);
		 mProgDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the listener
				// is never called for a cancelled scan.
				cancel(true);
			}
		 });
		 mProgDialog.show();
	}
	
	/**
	 * Returns true only when the reply carries status "0"; every other status, a reply without the
	 * UPC_Scan tags, or a caught exception leaves it false.
	 */
	protected Boolean doInBackground(String... upcCodes) {
		
		Boolean retSuccess = false;
        
		try {
			// Only the first argument is sent; any further codes passed to execute are ignored.
			mCommunicationResult = mCommunication.communicationRequestPost("upcfooditems", "upc", upcCodes[0]);
            
            // Plain text check before parsing, so replies that are not this XML skip the parser.
            if (mCommunicationResult.contains("<UPC_Scan>") && mCommunicationResult.contains("</UPC_Scan>")) {
            	DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
				// Reject DOCTYPE declarations where the parser supports it
				try {
					dbfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException unsupported) {
					// Parsing still goes ahead, just without the DOCTYPE restriction.
					Log.w("UPC_Scan", "DOCTYPE restriction not supported by parser");
				}
				DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
				Document doc = docBuilder.parse(new InputSource(new StringReader(mCommunicationResult)));
				Element root = doc.getDocumentElement();
				
				if (mCommunicationResult.contains("<UPCScaning_Status>") && mCommunicationResult.contains("</UPCScaning_Status>")) {
					NodeList upcScanStatusList = root.getElementsByTagName("UPCScaning_Status");
					Element upcScanStatus = (Element)upcScanStatusList.item(0);
					// The status text must match exactly, so "0" surrounded by whitespace falls
					// through every branch and the result stays false.
					if (upcScanStatus.getTextContent().equals("0")) {
						NodeList LabelList = root.getElementsByTagName("Label");
						// Success is set even when there are no Label elements, so an empty list
						// can arrive with success true.
						if (LabelList != null) {
							for (int i = 0; i < LabelList.getLength(); i++) {
								FoodWebLabelEntity foodWebLabelEntity = new FoodWebLabelEntity();
								Element el = (Element) LabelList.item(i);
								if (el != null) {
									// getElementsByTagName searches all descendants, so item(0) is
									// the first Name anywhere inside this Label, in document
									// order.
									Element nameElement = (Element) el.getElementsByTagName("Name").item(0);
									if (nameElement != null) {
										foodWebLabelEntity.Name = nameElement.getTextContent();
									}
									Element itemIDElement = (Element) el.getElementsByTagName("ItemID").item(0);
									if (itemIDElement != null) {
										foodWebLabelEntity.ItemID = itemIDElement.getTextContent();
									}
									NodeList servingSizeOptionNodeList = el.getElementsByTagName("ServingSizeOption");
									for (int j = 0; j < servingSizeOptionNodeList.getLength(); j++) {
										Element servingSizeElement = (Element) servingSizeOptionNodeList.item(j);
										if (servingSizeElement != null) {
											NodeList servingSizeElements = servingSizeElement.getElementsByTagName("ServingSize");
											NodeList servingSizeIDElements = servingSizeElement.getElementsByTagName("ServingSizeID");
											ServingSizeOption servingSizeOption = new ServingSizeOption();
											if (servingSizeElements != null) {
												// A ServingSizeOption with no ServingSize child gets
												// the default "1 item".
												if (servingSizeElements.getLength() >= 1) {
													servingSizeOption.setServingSize(servingSizeElements.item(0).getTextContent());
												} else {
													servingSizeOption.setServingSize("1 item");
												}
											}
											if (servingSizeIDElements != null) {
												// A missing ServingSizeID child falls back to "300".
												if (servingSizeIDElements.getLength() >= 1) {
													servingSizeOption.setServingSizeID(servingSizeIDElements.item(0).getTextContent());
												} else {
													servingSizeOption.setServingSizeID("300");
												}
											}
											// Each nutrient stays 0 when its element is missing or
											// has empty text; otherwise "12.5" becomes 12.5f.
											// Non-numeric text throws NumberFormatException, which
											// ends the whole parse with false.
											float calories=0, carbs=0, protein=0, fat=0, fibre=0, sugar=0;
											Element nutritionElement = (Element) servingSizeElement.getElementsByTagName("Calories").item(0);
											if (nutritionElement != null && !nutritionElement.getTextContent().equals("")) {
												calories = Float.parseFloat(nutritionElement.getTextContent());
											}
											nutritionElement = (Element) servingSizeElement.getElementsByTagName("Carbs").item(0);
											if (nutritionElement != null && !nutritionElement.getTextContent().equals("")) {
												carbs = Float.parseFloat(nutritionElement.getTextContent());
											}
											nutritionElement = (Element) servingSizeElement.getElementsByTagName("Fat").item(0);
											if (nutritionElement != null && !nutritionElement.getTextContent().equals("")) {
												fat = Float.parseFloat(nutritionElement.getTextContent());
											}
											nutritionElement = (Element) servingSizeElement.getElementsByTagName("Protein").item(0);
											if (nutritionElement != null && !nutritionElement.getTextContent().equals("")) {
												protein = Float.parseFloat(nutritionElement.getTextContent());
											}
											nutritionElement = (Element) servingSizeElement.getElementsByTagName("Fibre").item(0);
											if (nutritionElement != null) {
												if (!servingSizeElement.getElementsByTagName("Fibre").item(0).getTextContent().equals("")) {
													fibre = Float.parseFloat(nutritionElement.getTextContent());
												} else {
													fibre = 0f;
												}
											}
											nutritionElement = (Element) servingSizeElement.getElementsByTagName("Sugars").item(0);
											if (nutritionElement != null) {
												if (!nutritionElement.getTextContent().equals("")) {
													sugar = Float.parseFloat(nutritionElement.getTextContent());
												} else {
													sugar = 0f;
												}
											}
											servingSizeOption.setCarbs(carbs);
											servingSizeOption.setCalories(calories);
											servingSizeOption.setProtein(protein);
											servingSizeOption.setFat(fat);
											servingSizeOption.setFibre(fibre);
											servingSizeOption.setSugar(sugar);
											// The option is added even when every nutrient is 0.
											foodWebLabelEntity.servingSizeOptions.add(servingSizeOption);
										}
									}
									mLabelList.add(foodWebLabelEntity);
								}
							}
							retSuccess = true;
						}
					} else if (upcScanStatus.getTextContent().equals("1")) {
						NodeList error = root.getElementsByTagName("Error");
						Element msg = (Element) error.item(0);
						Log.e("UPC_Scan", "Message = " + msg.getTextContent());
					} else if (upcScanStatus.getTextContent().equals("2")) {
						NodeList error = root.getElementsByTagName("Error");
						Element msg = (Element) error.item(0);
						Log.e("UPC_Scan", "Message = " + msg.getTextContent());
					}
				}
            }
		} catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
		return retSuccess;
	}
    
    @Override    
    protected void onPostExecute(Boolean success) {
		if (mProgDialog!=null)  mProgDialog.dismiss();
		mCallback.onUPCNutritionDataReceived(success, mLabelList);
	}
}
