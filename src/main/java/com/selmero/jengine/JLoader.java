/*
 * Parses OBJ bytes in one pass into GLObject's static per-object arrays. Outside a section it
 * matches line headers, and a section flag then routes every byte until a '#' byte clears it. Each
 * vertex header starts a new object. Face entries turn file-wide vertex numbers into object-local
 * indices and copy each referenced texture pair into that vertex's slot, so GLObject.textures ends
 * up ordered by vertex.
 */
package com.selmero.jengine;

import com.selmero.aircrobatics.objects.GLObject;

/**
 * Reads OBJ model bytes into the static arrays of GLObject.
 */
public final class JLoader {

	//OBJ result variables
	boolean parseIndices, parseVertices, parseNormals, parseTextures, parseValue;
	/**
	 * dimension is the count of numbers per line, dimensionCounter the count read on the current
	 * line, indexCounter the next slot to write, objectCounter the current object (from -1), and
	 * indexOffset the summed texture array lengths of earlier objects.
	 */
	int dimensionCounter, indexCounter, dimension, objectCounter, indexOffset;
	/**
	 * Holds the current object's texture coordinates in file order, sized from
	 * GLObject.textureSize; face entries later copy pairs out of it.
	 */
	float[] textureBuffer;
	short[] indexBuffer;
	StringBuilder index = new StringBuilder();
	int count;
	
	public void loadOBJData(final byte[] objData) {
		// Only objectCounter is reset per call; indexOffset, count and the flags keep what an
		// earlier call left. GLObject's arrays must already be sized for every object.
		objectCounter = -1;
		for(int i = 0; i < objData.length; i++) {
			
			if(parseVertices) {
			
				// Byte 35 is '#' in ASCII and ends the section; the byte still falls through
				// below, where as a non-number it flushes any pending value.
				if(objData[i] == 35) {
					parseVertices = false;
				}
				
				if(parseValue) {
					if(objData[i] >= 48 && objData[i] <= 57 || objData[i] == 45 || objData[i] == 46) {
						if(objData[i] == 46) {
							index.append(".");
						}else if(objData[i] == 45){
							index.append("-");
						}else{
							// append(int) adds the digit itself, so byte 55 gives 7.
							index.append(objData[i]-48);
						}
					}else{
						if(index.length() > 0) {
	    					GLObject.vertices[objectCounter][indexCounter] = Float.valueOf(index.toString());
							dimensionCounter++; index.delete(0, index.length());
							if(parseValue) indexCounter++;
							// With dimension 3, the line "v  1.0 2.0 3.0" writes three floats to
							// consecutive slots, then waits for the next space.
							if(dimensionCounter == dimension) parseValue = false;
						}
					}
					
				}else{
					if(objData[i] == 32) {
						parseValue = true;
						dimensionCounter = 0;
					}
				}
				
			}else if(parseNormals) {
				
				if(objData[i] == 35) {
					parseNormals = false;
				}
				
				if(parseValue) {
					if(objData[i] >= 48 && objData[i] <= 57 || objData[i] == 45 || objData[i] == 46) {
						if(objData[i] == 46) {
							index.append(".");
						}else if(objData[i] == 45){
							index.append("-");
						}else{
							index.append(objData[i]-48);
						}
					}else{
						if(index.length() > 0) {
							GLObject.normals[objectCounter][indexCounter] = Float.valueOf(index.toString());
							dimensionCounter++; index.delete(0, index.length());
							if(parseValue) indexCounter++;
							if(dimensionCounter == dimension) parseValue = false;
						}
					}
					
				}else{
					if(objData[i] == 32) {
						parseValue = true;
						dimensionCounter = 0;
					}
				}
				
			}else if(parseTextures) {
				
				if(objData[i] == 35) {
					parseTextures = false;
				}
				
				if(parseValue) {
					// Unlike vertices and normals, a minus sign is not accepted here.
					if(objData[i] >= 48 && objData[i] <= 57 || objData[i] == 46) {
						if(objData[i] == 46) {
							index.append(".");
						}else{
							index.append(objData[i]-48);
						}
					
					}else{
						if(index.length() > 0) {
							textureBuffer[indexCounter] = Float.valueOf(index.toString());
							dimensionCounter++; index.delete(0, index.length());
							if(parseValue) indexCounter++;
							if(dimensionCounter == dimension) parseValue = false;
						}
					}
					
				}else{
					if(objData[i] == 32) {
						parseValue = true;
						dimensionCounter = 0;
					}
				}
			
			}else if(parseIndices) {
				
				if(objData[i] == 35) {
					parseIndices = false;
				}
				
				if(parseValue) {
					if(objData[i] >= 48 && objData[i] <= 57) {
						index.append(objData[i]-48);
					}else{
						if(dimensionCounter == 0) {
							// Example: if earlier objects' textures total 200 floats, file index
							// 101 becomes 101 - 1 - 100 = 0.
							GLObject.indices[objectCounter][indexCounter] = (short) (Short.valueOf(index.toString()) - 1 - (indexOffset >> 1));
						}else{
							indexBuffer[indexCounter] = (short) (Short.valueOf(index.toString()) - 1 - (indexOffset >> 1));
							// Copies the texture pair named by the second number into the slot of
							// the vertex named by the first.
							GLObject.textures[objectCounter][GLObject.indices[objectCounter][indexCounter] * 2] = textureBuffer[indexBuffer[indexCounter] * 2];
							GLObject.textures[objectCounter][GLObject.indices[objectCounter][indexCounter] * 2 + 1] = textureBuffer[indexBuffer[indexCounter] * 2 + 1];
							if(objectCounter == 1) count++;
						}
						index.delete(0, index.length());
						dimensionCounter++;
						// Each face corner holds two numbers, vertex then texture; after both, the
						// slot advances and reading waits for a space.
						if(dimensionCounter == 2) {
							indexCounter++;
							parseValue = false;
						}
					}
					
				}else{
					if(objData[i] == 32) {
						parseValue = true;
						dimensionCounter = 0;
					}
				}
				
			}else {
				// i > 4 keeps the i-3 lookback in bounds.
				if(i > 4) {
				    // 'v' followed by two spaces opens a new object and sizes its scratch buffers.
				    if(objData[i] == 32 && objData[i-1] == 32 && objData[i-2] == 118) {
				    	parseVertices = true;
				    	parseValue = true;
				    	dimension = 3;
				    	dimensionCounter = 0;
				    	indexCounter = 0;
				    	objectCounter++;
				    	// Half the previous object's texture length is its vertex count, at two
				    	// coordinates per vertex.
				    	if(objectCounter > 0) indexOffset += GLObject.textures[objectCounter-1].length;
				    	textureBuffer = new float[GLObject.textureSize[objectCounter]];
				    	indexBuffer = new short[GLObject.indices[objectCounter].length];
				    }else if(objData[i] == 32 && objData[i-1] == 32 && objData[i-2] == 110 && objData[i-3] == 118) {
				    	parseNormals = true;
				    	parseValue = true;
				    	dimension = 3;
				    	dimensionCounter = 0;
				    	indexCounter = 0;
				    }else if(objData[i] == 32 && objData[i-1] == 32 && objData[i-2] == 116 && objData[i-3] == 118) {
				    	parseTextures = true;
				    	parseValue = true;
				    	dimension = 2;
				    	dimensionCounter = 0;
				    	indexCounter = 0;
				    }else if(objData[i] == 32 && objData[i-1] == 102) {
				    	//start loading OBJ Indices
				    	parseIndices = true;
				    	parseValue = true;
				    	indexCounter = 0;
				    	dimensionCounter = 0;
				    }
				}
			}
		
		}
	}
	
}
