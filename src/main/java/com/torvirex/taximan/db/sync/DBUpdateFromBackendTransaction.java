package com.torvirex.taximan.db.sync;

import com.torvirex.taximan.lib.db.Model;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class DBUpdateFromBackendTransaction {
	//TODO: encapsulate a number of DB updates in a transactionish manner
	public DBUpdateFromBackendTransaction(HashMap<String, ? extends Object> attributeValues) {
	}

	void changeState(ArrayList<Model> models){}

	void onRollback(){}
	void onCommit(){}
}
