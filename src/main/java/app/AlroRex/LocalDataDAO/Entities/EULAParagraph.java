package app.AlroRex.LocalDataDAO.Entities;

/**
 * End-User Agreement Policy Entity
 *
 */
public class EULAParagraph {
public String paragraphContent;

public EULAParagraph(){
	paragraphContent = "";
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString(){
	return paragraphContent;
}	
}
