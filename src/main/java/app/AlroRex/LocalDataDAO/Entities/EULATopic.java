package app.AlroRex.LocalDataDAO.Entities;

import java.util.ArrayList;

/**
 * This is the agreement policy for AlroRex
 */
public class EULATopic {
/**
 * the human-readable name of the Topic
 */
public String topicName;

/**
 * list of paragraph objects for this topic.
 */
public ArrayList<EULAParagraph> paragraphs;




/**Instantiates a Topic; initializes the topicName to empty string */
public EULATopic(){
	topicName = "";
	paragraphs = new ArrayList<EULAParagraph>();
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString(){
	StringBuffer topicContent = new StringBuffer();
	
	int size = paragraphs.size();
	topicContent.append(topicName);
	for(int i=0; i< size; i++){
		topicContent.append(paragraphs.get(i).toString());
		
	}
	
	return topicContent.toString();
}

}
