package br.usp.ime.nptool.entities;

/**
 * Class <code>Process</code> represents 
 * a process on a Navigation Plan Repository.
 *
 */
public class Process {
	
	/**
	 * Process id
	 */
	private long id;
	/**
	 * Process description
	 */
	private String description;
	/**
	 * Process service description. May not exist.
	 */
	private String serviceDescription;

	/**
	 * Constructor
	 * @param id
	 * @param description
	 * @param serviceDescription
	 */
	public Process(long id, String description, String serviceDescription) {
		this.id = id;
		// Null descriptions become empty strings, so getDescription, getServiceDescription and
		// toString never return null.
		this.description = (description != null)? description : "";
		this.serviceDescription = (serviceDescription != null)? 
			serviceDescription : "";
	}
	
	/**
	 * Gets the process description.
	 * @return process description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets the process id.
	 * @return id process id
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Gets the service description.
	 * @return service description
	 */
	public String getServiceDescription() {
		return serviceDescription;
	}
	
	// Overrides Object.toString.
	public String toString() {
		return getDescription();
	}

	// Overrides Object.equals.
	public boolean equals(Object obj) {
		// Only an object of exactly class Process matches, and only the id is compared;
		// descriptions are ignored.
		if(obj == null || obj.getClass() != Process.class)
			return false;
		
		return this.getId() == ((Process) obj).getId();
	}
	
	// Overrides Object.hashCode.
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
	
}
