import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

class FingerPrint implements Comparable<FingerPrint>
{
	// Score given to a finger print that could not be matched
	public static final double NO_MATCH = 1000000000.0;
	
	private StringBuffer comment = null;
	private String filename;
	private MetaDataList mdl;
	private double score = -1;
	private int nrpairs = -1;
	public Roi roi = null;
	public Segmentation seg = null;
	public Keypoints keypoints = null;
	public Point2D ref1;
	public Point2D ref2;
	public Point2D ref3;
	public boolean isRef;
	private int version = -1;

	
	public static native double compareTwo(
		int N, double MAXDIST, double RELDIST, double AREASIZERATIO, 
		double MAXANGLE, double ANGLESSIZERATIO, double MAXFILLDIFF, 
		double refs0[], int nr0, double ip0[],
		double refs1[], int nr1, double ip1[], int pairs[]);

	/**
	 * Matching cannot work without the native compareTwo, so a failed load ends the whole
	 * application.
	 */
	static 
	{
	    try
	    {		
	    	System.loadLibrary("i3sp_compare");
	    }
	    catch (UnsatisfiedLinkError ule)
	    {
	      System.err.println("Could not load library i3sp_compare.dll.\n");
	      
	      JOptionPane.showMessageDialog(I3S.frame, "Could not load library i3sp_compare.dll. Sometimes Norton Anti-virus falsely detects it as malware.\nPlease see the manual for more details. If this file is not present in the install directory, tell\nthe Norton application to restore the file and to ignore this file in future scans.");

	      System.exit(0);
	    }
	}	
	
    /**
     * This constructor reset the finger print
     */
	public FingerPrint()
	{
		reset();
	}

	/**
     * This method is required for sorting the scores list
     * @param fp	The finger print to compare with
     * @return	The compare result
     */
	public int compareTo(FingerPrint fp)
	{
		// Sorting is ascending, so better (lower) scores come first, NO_MATCH sorts last, and an
		// unscored print (-1) sorts ahead of all.
		if (score < fp.score) return -1;
		else if (score > fp.score) return 1;
		else return 0;
	}
	
    /**
     * Reset all data.
     */
	public void reset()
	{
		mdl = new MetaDataList();
		comment = new StringBuffer();
		roi = new Roi();
		seg = new Segmentation();
		keypoints = new Keypoints();

		ref1 = new Point2D();
		ref2 = new Point2D();
		ref3 = new Point2D();

		filename = null;
	}

    /**
     * Read the finger print from file
     * @param filename The name of the file
     * @param bdbg 		If true, more debugging information will be printed to the log is this is needed.
     * @param wrnmsg  	Any message.
     * @return true If the operation was successful, false otherwise
     */
    public boolean read(String filename, boolean bdbg, StringBuffer wrnmsg)
	{
		DataInputStream dis = null;
		boolean bOk;

		this.reset();
		
		this.filename = filename;
		
		try
		{
			dis = new DataInputStream(new FileInputStream(this.filename));
			bOk = readData(dis, bdbg, wrnmsg);
			dis.close();  		        
		}
	    catch (FileNotFoundException fne)
	    {
	      wrnmsg.append("Could not open " + this.filename + " for reading.\n");
	      // A missing file is not reported as a failure. The print stays empty with this file name
	      // set, and only a warning is added.
	      bOk = true;
	    }
	    catch (IOException ioe)
	    {
	      wrnmsg.append("Error while reading from " + this.filename);
	      return false;
	    }
	    finally
	    {
	      if (dis != null)
	      {
	        try { dis.close(); }
	        catch (IOException e) { }
	      }
	    }

		if (!bOk) return false;
	    
		return true;
	}

    /**
     * Read the finger print from file stream
     * @param dis The file stream
     * @param bdbg 		If true, more debugging information will be printed to the log is this is needed.
     * @param wrnmsg  	Any message.
     * @return true If the operation was successful, false otherwise
     */
    public boolean readData(DataInputStream dis, boolean bdbg, StringBuffer wrnmsg)
	{
		try
		{
			StringBuffer api = new StringBuffer();
			byte verBuf[] = new byte[4];
			byte comBuf[];
			int len;
			
			// First version check
			dis.read(verBuf, 0, 4);
			version = versionOk(verBuf, api);

			if (version==-1)
			{
				wrnmsg.append("Unknown type of fingerprint file: " + filename);
				return false;
			}
			else if (version == 6 || version == 9) { /* ok */ }
			else
			{
				wrnmsg.append("Fingerprint file " + filename + " is from " + api + " and cannot be used with this I3S version.");
				return false;
			}

			// Read and init reference points
			ref1.set(dis.readDouble(), dis.readDouble());
			ref2.set(dis.readDouble(), dis.readDouble());
			ref3.set(dis.readDouble(), dis.readDouble());

			// With two reference points the third one is derived
			if (I3S.sp.getMetaDataList().getNrRefs() == 2) calcThirdRef();
			
			keypoints.read(dis, version, wrnmsg);
			roi.read(dis, wrnmsg);
			
			// Version 6 files have no segmentation block. writeData always writes the version 9
			// tag and a segmentation block, so a version 6 file that is read and saved again
			// becomes version 9.
			if (version != 6)
			{
				seg.read(dis, bdbg, wrnmsg);
			}
			
			len = dis.readInt();				
		    comBuf = new byte[len];    		
		    dis.read(comBuf, 0, len);    			    
		    comment = new StringBuffer(new String(comBuf));
		    
		    try { mdl.readData(dis); }
		    catch (IOException e)
		    {
		    	wrnmsg.append("Error while reading metadata.");
		    	throw e; // To the outside try..catch
		    }
		}
	    catch (IOException ioe)
	    {
	        // This clears any partly read data and also the file name, so a failed read never
	        // leaves a half-filled print.
	        wrnmsg.append("Error while reading from " + filename + "."); 	
	        reset();
	        return false;
	    }

		return true;
	}

    /**
     * Write the finger print to a file with given file name
     * @param filename The name of the output file
     * @param wrnmsg  	Any message.
     * @return true If the operation was successful, false otherwise
     */
    public boolean write(String filename, StringBuffer wrnmsg)
	{
		DataOutputStream dos;
		boolean bOk = false;

		// kindly ask user to make the correct input
		if (!readyForProcessing(wrnmsg)) return false;
		
	    try
	    {
	    	dos = new DataOutputStream(new FileOutputStream(filename));
	    	bOk = writeData(dos, wrnmsg);
	    	dos.close();
	    } 
	    catch(FileNotFoundException fne)
	    {
	      wrnmsg.append("Could not open " + filename + " for writing.");
	      return false;
	    }
	    catch(IOException ioe)
	    {
	      wrnmsg.append("Error while writing to " + filename + ".");
	      return false;
	    }	  
	    
	    return bOk;
	  }

    /**
     * Write the finger print to a disk
     * @param wrnmsg  	Any message.
     * @return true If the operation was successful, false otherwise
     */
    public boolean write(StringBuffer wrnmsg)
	{
		DataOutputStream dos;		
		boolean bOk = false;

		if (filename == null)
		{
			wrnmsg.append("Invalid file name.\nNo data has been written.");
			return false;
		}

		// kindly ask user to make the correct input
		if (!readyForProcessing(wrnmsg)) return false;

	    try
	    {
	    	dos = new DataOutputStream(new FileOutputStream(filename));
	    	bOk = writeData(dos, wrnmsg);
	    	dos.close();
	    } 
	    catch(FileNotFoundException fne)
	    {
	      wrnmsg.append("Could not open " + filename + " for writing.");
	      return false;
	    }
	    catch(IOException ioe)
	    {
	      wrnmsg.append("Error while writing to " + filename + ".");
	      return false;
	    }  
		
		return bOk;
	}

    /**
     * Write the finger print to a file stream
     * @param dos  	The file stream
     * @param wrnmsg  	Any message.
     * @return 			true If the operation was successful, false otherwise
     */
   public boolean writeData(DataOutputStream dos, StringBuffer wrnmsg)
	{
		try
		{
			byte verBuf[] = new byte[4]; 

			// Save version tag "I+41" (I3S Pattern+ v4.1)
			verBuf[0] = (byte)'I';
			verBuf[1] = (byte)'+';
			verBuf[2] = (byte)'4';
			verBuf[3] = (byte)'1';

			dos.write(verBuf, 0, 4);
			
			dos.writeDouble(ref1.getX()); dos.writeDouble(ref1.getY());
			dos.writeDouble(ref2.getX()); dos.writeDouble(ref2.getY());
			dos.writeDouble(ref3.getX()); dos.writeDouble(ref3.getY());
			
			keypoints.write(dos, wrnmsg);
			roi.write(dos, wrnmsg);
			seg.write(dos, wrnmsg);

		    byte comBytes[] = comment.toString().getBytes();
		    dos.writeInt(comBytes.length);
		    dos.write(comBytes, 0, comBytes.length);

		    try { mdl.writeData(dos); }
		    catch (IOException e)
		    {
		    	wrnmsg.append("Error while writing metadata.");
		    	throw e; // To the outside try..catch
		    }
		}
	    catch(IOException ioe)
	    {
	      wrnmsg.append("Error while writing to " + filename + ".");
	      return false;
	    }
	    
	    return true;
	}

	/**
	 * Read the finger print and check if it meets the following conditions
	 * <ul>
	 * <li>the reference points are defined,</li> 
	 * <li>the region of interest is finalized,</li>
	 * <li>the segmentation is defined, and</li>
	 * <li>there are key points extracted.</li>
	 * </ul>
	 * @param wrnmsg  	Any message.
	 * @return true If the operation was successful, false otherwise
	 */
	public boolean readyForProcessing(StringBuffer wrnmsg)
	{
		// The checks run in this order and only the first problem is reported.
		if (!ref1.isInitialized() || !ref2.isInitialized() || !ref3.isInitialized())
		{
			wrnmsg.append("The reference points are not defined. Please do this first.");
			return false;
		}
		else if (!roi.isFinal())
		{
			wrnmsg.append("The region of interest is not finalized. Please do this first.");
			return false;
		}
		else if (!seg.isOk())
		{
			wrnmsg.append("The segmentation is not finalized. Please do this first.");
			return false;
		}
		else if (keypoints.size() == 0)
		{
			wrnmsg.append("There are nog key points extracted. Please do this first.");
			return false;
		}
		
		return true;
	}
	
    /**
     * Do a metadata compare
     * @param mcl 		The metadata list to match against
     * @return	true If the matching was successful
     */
	public boolean match(MetaDataCompareList mcl)
	{
		boolean bMatch;
		
		bMatch = mcl.match(mdl);

		// A successful metadata match leaves the score as it was. Only a failure sets it.
		if (!bMatch)
			score = NO_MATCH;

		return bMatch;
	}

    /**
     * Match two finger prints and return the score
     * @param fp 		The finger print to match against
     * @return	the score of the match
     */
	public double match(FingerPrint fp)
	{
		// Match (or compare) is impossible if the roi is not defined (finalized)
		if (!roi.isFinal())
		{
			score = NO_MATCH;
		}
		// There is nothing to match if this finger print has no key points
		else if (keypoints.size() == 0)
		{
			score = NO_MATCH;
		}
		else
		{
			score = compare(fp);
		}
		
		return score;
	}

    private double compare(FingerPrint fp)
    {
        double ref0[] = new double[6], ref1[] = new double[6], ip0[], ip1[];
		int pairs[] = new int[2*50];
        int nr0, nr1;

        nr0 = this.keypoints.size();
        nr1 = fp.keypoints.size();
        // Each array holds 9 doubles per key point plus room for 3 more entries. With 10 key
        // points that is 9*13 = 117 doubles, of which toArray fills the first 90.
        ip0 = new double[9*(nr0+3)];
        ip1 = new double[9*(nr1+3)];
        this.toArray(ref0, ip0);
        fp.toArray(ref1, ip1);

        // The other print's arrays go first and this print's second; keep this order if the native
        // signature changes. The local ref1 here shadows the field ref1 and holds fp's reference
        // points.
        score = compareTwo(3, 
        		I3S.sp.getMetaDataList().getMaxAllowedDistance(),
        		I3S.sp.getMetaDataList().getMinRelativeDistance(), 
        		I3S.sp.getMetaDataList().getMinRatioArea(), 
        		I3S.sp.getMetaDataList().getMaxAllowedAngle(), 
        		I3S.sp.getMetaDataList().getMinRatioRatio(), 
        		I3S.sp.getMetaDataList().getMaxFillDiff(), ref1, nr1, ip1, ref0, nr0, ip0, pairs);

        // Number of matches
        nrpairs = 0; 
        // The count stops at the first -1 or at the end of the 100-slot pairs array, so nrpairs is
        // never more than 100.
        for (nrpairs = 0; nrpairs < pairs.length && pairs[nrpairs] != -1; nrpairs++) ;
		
       return score;
    }

    /**
     * Convert to array for matching. The reference points are in 'refs' and the key points
     * in 'ip'.
     * @param refs 		The reference points
     * @param ip 		The key points
     */
	public void toArray(double refs[], double ip[])
	{
		refs[0] = ref1.x;
		refs[1] = ref1.y;
		refs[2] = ref2.x;
		refs[3] = ref2.y;
		refs[4] = ref3.x;
		refs[5] = ref3.y;

		// 9 values per key point: four corner points and the first descriptor
        for (int i=0; i < keypoints.size(); i++)
        {
        	ip[i*9+0] = keypoints.get(i).getP1().getX();
        	ip[i*9+1] = keypoints.get(i).getP1().getY();
        	ip[i*9+2] = keypoints.get(i).getP2().getX();
        	ip[i*9+3] = keypoints.get(i).getP2().getY();
        	ip[i*9+4] = keypoints.get(i).getP3().getX();
        	ip[i*9+5] = keypoints.get(i).getP3().getY();
        	ip[i*9+6] = keypoints.get(i).getP4().getX();
        	ip[i*9+7] = keypoints.get(i).getP4().getY();
        	ip[i*9+8] = (double) keypoints.get(i).getDescriptor(0);
        }
	}
	
    /**
     * Paint the finger prints
     * @param g 					The graphics 2D object to paint on
     * @param zoomFactor 			The zoom factor   
     * @param offsetX 				The offset in X direction
     * @param offsetY 				The offset in Y direction
     * @param screenDpi 			The screen density
     * @param bShowKeypoints 		If true, the keypoints will be painted
     */
	public void paint(Graphics2D g, double zoomFactor, int offsetX, int offsetY, int screenDpi, boolean bShowKeypoints)
	{
		g.setFont(new Font("Arial", Font.PLAIN, 12));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		double stroke = I3S_Prefs.getLineWidth();	
		// For example, a line width of 2 gives a 2.0 pixel stroke, and 0 still gives 1.
		stroke = 1 + stroke * 0.5;
		g.setStroke(new BasicStroke((float) stroke));
		int R = I3S_Prefs.getRefRed(), G = I3S_Prefs.getRefGreen(), B = I3S_Prefs.getRefBlue();
		g.setColor(new Color(R, G, B));	// RGB for the pointer
		
		if (ref1.isInitialized())
		{
			// The 5x5 oval starting 2 pixels up and left is centered on the point, and the label
			// sits 10 pixels above it.
			g.drawOval((int) (ref1.getX()*zoomFactor)+offsetX-2, (int) (ref1.getY()*zoomFactor)+offsetY-2, 5, 5);
			g.drawString(I3S.getRef1(), (int) (ref1.getX()*zoomFactor+offsetX), (int) (ref1.getY()*zoomFactor+offsetY-10));
		}

		if (ref2.isInitialized())
		{
			g.drawOval((int) (ref2.getX()*zoomFactor)+offsetX-2, (int) (ref2.getY()*zoomFactor)+offsetY-2, 5, 5);
			g.drawString(I3S.getRef2(), (int) (ref2.getX()*zoomFactor+offsetX), (int) (ref2.getY()*zoomFactor+offsetY-10));
		}

		// With two references the third is derived rather than placed, so it is drawn only when
		// three are configured.
		if (ref3.isInitialized() && I3S.sp.getMetaDataList().getNrRefs()==3)
		{
			g.drawOval((int) (ref3.getX()*zoomFactor)+offsetX-2, (int) (ref3.getY()*zoomFactor)+offsetY-2, 5, 5);
			g.drawString(I3S.getRef3(), (int) (ref3.getX()*zoomFactor+offsetX), (int) (ref3.getY()*zoomFactor+offsetY-10));
		}

		roi.paint(g, zoomFactor, offsetX, offsetY);

		if (bShowKeypoints)
		{
			keypoints.paint(g, zoomFactor, offsetX, offsetY, screenDpi);
		}
		else
		{
			seg.paint(g, zoomFactor, offsetX, offsetY);
		}
	}
	
    /**
     * Print the finger print to the printer
     * @param g2d 					The graphics 2D object to paint on
     * @param zoomFactor 			The zoom factor   
     * @param screenDpi 			The screen density
     * @param offsetX 				The offset in X direction
     * @param offsetY 				The offset in Y direction
     * @param nrComLines 			The number of comment lines
     * @return 		always 0
     */
	public int print(Graphics2D g2d, double zoomFactor, double screenDpi, int offsetX, int offsetY, int nrComLines)
	{
		try
		{		
			int R = I3S_Prefs.getRefRed(), G = I3S_Prefs.getRefGreen(), B = I3S_Prefs.getRefBlue();
			g2d.setColor(new Color(R, G, B));	// RGB for the pointer

			if (ref1.isInitialized())
			{
				g2d.drawOval((int) (ref1.getX()*zoomFactor)+offsetX-2, (int) (ref1.getY()*zoomFactor)+offsetY-2, 5, 5);
				g2d.drawString(I3S.getRef1(), (int) (ref1.getX()*zoomFactor+offsetX), (int) (ref1.getY()*zoomFactor+offsetY-10));
			}

			if (ref2.isInitialized())
			{
				g2d.drawOval((int) (ref2.getX()*zoomFactor)+offsetX-2, (int) (ref2.getY()*zoomFactor)+offsetY-2, 5, 5);
				g2d.drawString(I3S.getRef2(), (int) (ref2.getX()*zoomFactor+offsetX), (int) (ref2.getY()*zoomFactor+offsetY-10));
			}

			if (ref3.isInitialized() && I3S.sp.getMetaDataList().getNrRefs()==3)
			{
				g2d.drawOval((int) (ref3.getX()*zoomFactor)+offsetX-2, (int) (ref3.getY()*zoomFactor)+offsetY-2, 5, 5);
				g2d.drawString(I3S.getRef3(), (int) (ref3.getX()*zoomFactor+offsetX), (int) (ref3.getY()*zoomFactor+offsetY-10));
			}

			roi.paint(g2d, zoomFactor, offsetX, offsetY);

			keypoints.paint(g2d, zoomFactor, offsetX, offsetY, -1);
						
			g2d.setColor(Color.black);					
	        g2d.setFont(new Font("Arial", Font.PLAIN, 24));
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        if (filename != null) g2d.drawString(ImageFilePair.getImageFileName(filename), offsetX, offsetY - 36);

	        g2d.setFont(new Font("Arial", Font.PLAIN, 12));	      
	        g2d.setColor(Color.black);
	        // The text starts 48 pixels plus one screenDpi per earlier comment line below offsetY,
	        // which clears the file name label drawn 36 pixels above it.
	        printComment(g2d, offsetX, offsetY + 48 + (int) (nrComLines*screenDpi)); // Move down because of filename label
	    }
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(I3S.frame, "An unexpected error occurred while printing.");
			System.err.println("FingerPrint::print: An unexpected error occurred while printing.\n" + e.getCause() + "\n" + e.getMessage());
		}
        
		return 0;
	}

    /**
     * Print out the comments
     * @param g2d			The graphics 2D object to comment on
     * @param offsetX 		The offset in X direction
     * @param offsetY 		The offset in Y direction
     */
	public void printComment(Graphics2D g2d, int offsetX, int offsetY)
	{
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Break comment into separate lines of about 'len' long
		String cs = comment.toString();
		int len = 60, lastout = 0;
		for (int i=0; i<cs.length(); i++)
		{
			// A line breaks at the first space, newline or CR at least 60 characters after its
			// start, or unconditionally after 80. A space, newline or CR at the break is not drawn;
			// after a forced break the character starts the next line. Lines are 20 pixels apart.
			if (i>=lastout+len && (cs.charAt(i)==' ' || cs.charAt(i)=='\n' || cs.charAt(i)=='\r') ||
				i>=lastout+len+20)
			{
	        	g2d.drawString(cs.substring(lastout, i), offsetX, offsetY);				
				offsetY += 20;
				lastout = (cs.charAt(i)==' ' || cs.charAt(i)=='\n' || cs.charAt(i)=='\r') ? i+1 : i;
			}
		}
		if (lastout < cs.length())
        	g2d.drawString(cs.substring(lastout, cs.length()), offsetX, offsetY);				
	}

    /**
     * Collect the names of the fields of the given metadata list that are missing or zero
     * in this finger print's metadata
     * @param mcl 			The metadata list to check against
     * @param msg			Receives the missing field names; if null, the check stops at the first one
     * @return 		the number of missing fields (1 at most if msg is null)
     */
    public int getMissingMetadata(MetaDataList mcl, StringBuffer msg)
    {
    	Number n;
    	int nrMissing = 0;
        for (int i=0; i<mcl.getCnt(); i++)
        {
        	n = mdl.getMember(mcl.getName(i), mcl.getType(i));
        	
        	// Number fields only need to be present, the others also need a non-zero value
        	if (n==null || mcl.getType(i)!=MetaDataElement.NUMBER && n.intValue()==0)
        	{
        		if (msg == null) return 1;
        		else
        		{
        			if (nrMissing == 0) msg.append(mcl.getName(i));
        			else
        				msg.append(", " + mcl.getName(i));
        			nrMissing++;
        		}
        	}
        }
        
        return nrMissing;
    }

	public MetaDataList getMetaDataList()
	{
		return mdl;
	}
	
	public StringBuffer getComment()
	{
		return comment;
	}

	public String getFileName()
	{
		return filename;
	}
	
	public double getScore()
	{
		return score;
	}

	public int getNrPairs()
	{
		return nrpairs;
	}
	
	public void setScore(double d)
	{
		score = d;
	}
	
	public void resetScore()
	{
		// -1 marks the print as not yet scored or compared.
		score = -1;
		nrpairs = -1;
	}
	
	public int getCnt()
	{
		return keypoints.size();
	}
	
	/**
	 * Several tags can map to the same number (two give 1). api receives the product name for the
	 * error message, and -1 means the tag is unknown.
	 */
	private int versionOk(byte ver[], StringBuffer api)
	{
		if (ver[0]=='I' && ver[1]=='f' && ver[2]=='0' && ver[3]=='1')
		{
			api.append("I3S v1.0");
			return 0;
		}
		else if (ver[0]=='I' && ver[1]=='f' && ver[2]=='2' && ver[3]=='0')
		{
			api.append("I3S Classic v2.0");
			return 1;
		}
		else if (ver[0]=='I' && ver[1]=='f' && ver[2]=='2' && ver[3]=='1')
		{
			api.append("I3S Classic v2.0.1");
			return 1;
		}
		else if (ver[0]=='I' && ver[1]=='m' && ver[2]=='2' && ver[3]=='1')
		{
			api.append("I3S Manta v2.1");
			return 2;
		}
		else if (ver[0]=='I' && ver[1]=='m' && ver[2]=='2' && ver[3]=='a')
		{
			api.append("I3S Manta v2.1.1");
			return 3;
		}
		else if (ver[0]=='I' && ver[1]=='F' && ver[2]=='2' && ver[3]=='1')
		{
			api.append("I3S Contour v2.1");
			return 4;
		}
		else if (ver[0]=='I' && ver[1]=='F' && ver[2]=='2' && ver[3]=='2')
		{
			api.append("I3S Contour v3.0");
			return 5;
		}
		else if (ver[0]=='I' && ver[1]=='P' && ver[2]=='4' && ver[3]=='0')
		{
			api.append("I3S Pattern v4.0");
			return 6;
		}
		else if (ver[0]=='I' && ver[1]=='C' && ver[2]=='4' && ver[3]=='0')
		{
			api.append("I3S Classic v4.0");
			return 7;
		}
		else if (ver[0]=='I' && ver[1]=='S' && ver[2]=='4' && ver[3]=='0')
		{
			api.append("I3S Spot v4.0");
			return 8;
		}
		else if (ver[0]=='I' && ver[1]=='+' && ver[2]=='4' && ver[3]=='1')
		{
			api.append("I3S Pattern+ v4.1");
			return 9;
		}
		
		return -1;
	}

    /**
     * Return the x-center of the reference points
     * @return the average X of the reference points with X &gt; -1, or -1 if there are none
     */
	public int getCenterX()
	{
		int x = 0, cnt = 0;

		// Compound assignment casts to int after each addition, so fractions are dropped step by
		// step. For refs at x=10.6 and 20.6 the sum is 30, and the result is 15. Coordinates of -1
		// or below count as unset.
		if (ref1.getX() > -1) { x += ref1.getX(); cnt++; }
		if (ref2.getX() > -1) { x += ref2.getX(); cnt++; }
		if (ref3.getX() > -1) { x += ref3.getX(); cnt++; }

		if (cnt > 0) return x/cnt;
		else
			return -1;
	}

	/**
     * Return the y-center of the reference points
     * @return the average Y of the reference points with Y &gt; -1, or -1 if there are none
     */
	public int getCenterY()
	{
		int y = 0, cnt = 0;

		if (ref1.getY() > -1) { y += ref1.getY(); cnt++; }
		if (ref2.getY() > -1) { y += ref2.getY(); cnt++; }
		if (ref3.getY() > -1) { y += ref3.getY(); cnt++; }

		if (cnt > 0) return y/cnt;
		else
			return -1;
	}

    /**
     * Calculate the bounding box over the reference points and key points
     * @param xy the min-max values for x and y
     */
	public void calcBoundingBox(double xy[])
	{
		// The first two entries start high so any point lowers them, and the last two start at -1
		// so any point raises them. With no set points they keep these values.
		xy[0] = 1000000.0;
		xy[1] = 1000000.0;
		xy[2] = -1.0;
		xy[3] = -1.0;

        ref1.cmpBoundingBox(xy);
        ref2.cmpBoundingBox(xy);
        ref3.cmpBoundingBox(xy);

        for (int i=0; i < keypoints.size(); i++)
        	keypoints.get(i).cmpBoundingBox(xy);
	}

	/**
	 * Set the new current reference point p to the next available slot. The return value
	 * indicates if p was added to a free slot.
	 * @param x the x point
	 * @param y the y point
	 * @return true if p was added to a free slot.
	 */
	public boolean refSet(int x, int y)
	{
		// Free slots are filled in the order ref1, ref2, ref3. With two references, ref3 is
		// derived as soon as both of the first two are set, so it is never free for a click then.
		if (!ref1.isInitialized())
		{
			ref1.set(x, y);

			if (ref2.isInitialized() && I3S.sp.getMetaDataList().getNrRefs() == 2)
				calcThirdRef();

			return true;
		}
		else if (!ref2.isInitialized())
		{
			ref2.set(x, y);

			if (I3S.sp.getMetaDataList().getNrRefs() == 2)
				calcThirdRef();

			return true;
		}
		else if (!ref3.isInitialized())
		{
			ref3.set(x, y);

			return true;
		}

		return false;
	}

    /**
     * Calculates a virtual third reference from the first two, iff the first two are defined.
     * This is typically used when nrrefs==2.
     */
	private boolean calcThirdRef()
	{
        double dx, dy;

        // Offset from the second ref by half the ref1-ref2 vector plus 0.66 of its perpendicular
        if (ref1.isInitialized() && ref2.isInitialized())
        {
            dx = 0.5 * (ref1.x - ref2.x);
            dy = 0.5 * (ref1.y - ref2.y);
            ref3.x = ref2.x + dx - 0.66 * dy;
            ref3.y = ref2.y + dy + 0.66 * dx;
                
            return true;
        }
        else
        	return false;
	}
	
	/**
	 * Resets the reference point near the given position
	 * @param x the x point
	 * @param y the y point
	 * @param a3p if true, the third reference point may be reset as well
	 */
	public boolean refReset(int x, int y, boolean a3p)
	{
		double radius = 10;
		
		// The first reference within 10 pixels wins, checked in the order ref1, ref2, ref3. A
		// point exactly 10 away is not reset.
		if (ref1.dist(x, y) < radius) { ref1.reset(); return true; }
		else if (ref2.dist(x, y) < radius) { ref2.reset(); return true; }
		else if (a3p && ref3.dist(x, y) < radius) { ref3.reset(); return true; }
		
		return false;
	}
	
	public boolean refPointEmpty()
	{
		// True if any reference point is not yet set
		if (!ref1.isInitialized() || !ref2.isInitialized() || !ref3.isInitialized())
			return true;
		else return false;
	}
}
