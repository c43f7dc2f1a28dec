/*
 * Simulates a water surface on a 101×101 height grid and draws a background image through it,
 * shifting texture coordinates by the local slope so that touches and device shakes show as
 * ripples. render polls touch and accelerometer input itself and runs fixed TICK steps of the wave
 * equation, swapping the curr and last buffers after each step. It then blends the two buffers
 * into intp for the part of a tick left over. Up to fly_count small textured sprites drift over
 * the water on one shared flyMesh; touches push them through flyAcc, and each respawns near the
 * left edge once it leaves the grid. composeTexture chooses the portrait or landscape background
 * again when the orientation flips or updateTexture raises texture_update, and create must run
 * before resize or render because it allocates the Vector3 arrays, grids and meshes.
 */
package com.quamevel.mtfruits;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class WaterRipples extends GdxTemplate implements InputProcessor {

	static int debug_tmp = 0;
	public static String photo_path = "";
	public static String background_path = "";
	public static String frame_name = "";
	public static String frame_size = "";
	public static boolean audio_enable = false;
	public static boolean acc_enable = false;
	public static boolean fly_enable = true;
	public static int ripple_size = 6;
	public static int fly_count = 5;


	public static boolean portrait = true;

	// width & height of the water grid
	static final short WIDTH = 100;
	static final short HEIGHT = 100;
	
	static final float DISPLACEMENT = -10.0f;// displacement of a touch, also the height limit
	/**
	 * Every step multiplies each height by 0.9, so an untouched ripple falls to about 0.35 of its
	 * height after ten steps (0.9^10).
	 */
	static final float DAMPING = 0.9f;
	static final int RADIUS = 1;
	/**
	 * Fixed step length in seconds, about 30 steps per second; render runs as many steps as the
	 * accumulated frame time allows.
	 */
	static final float TICK = 0.033f;

	/**
	 * Static, so it outlives the instance; render builds a texture from it whenever texture is
	 * null.
	 */
	static TextureData backupdata = null;
	static String current_path = "";
	/**
	 * Raised by updateTexture; render reloads the background on its next frame, and a successful
	 * composeTexture lowers it again.
	 */
	static boolean texture_update = true;
	/**
	 * Squared change of the accelerometer vector between ticks; accel_x, accel_y and accel_z hold
	 * the previous reading.
	 */
	float accel = 0;
	float accel_x = 0;
	float accel_y = 0;
	float accel_z = 0;

	boolean initialized = false;

	// width & height of the fly grid
	static final short FLY_WIDTH = 17;
	static final short FLY_HEIGHT = 17;
	/**
	 * Maps grid coordinates 0..100 onto texture coordinates 0..1.
	 */
	static final float INV_WIDTH = 1.0f/WIDTH;
	static final float INV_HEIGHT = 1.0f/HEIGHT;
		
	/**
	 * Frame time in seconds not yet used by simulation steps; after render's loop it is at most
	 * TICK.
	 */
	float accum;
	
	SpriteBatch batch;
	PerspectiveCamera camera;
	Mesh mesh;
	Mesh flyMesh;
	float[] vertices;
	float[] fly_vertices;
	/**
	 * last and curr are the two height buffers of the wave step and trade places after every step;
	 * intp is their blend for drawing, and the Fly arrays repeat this trio once per fly.
	 */
	float[][] last;
	float[][] curr;
	float[][] intp;
	float[][][] lastFly;
	float[][][] currFly;
	float[][][] intpFly;
	Texture texture = null;
	Texture flyTexture = null;
	/**
	 * The z = 0 plane spanned by the x and y axes; screen points are picked onto it, so a hit
	 * point is directly a grid coordinate.
	 */
	Plane plane = new Plane(new Vector3(), new Vector3(1, 0, 0), new Vector3(0, 1, 0));
	Vector3 point = new Vector3();
	
	/**
	 * Once true, the fly mesh is never rebuilt.
	 */
	boolean updatedFly = false;
	
	Bitmap bmpBackground = null;
	Bitmap bmpFrame = null;
	Pixmap pxm = null;
	Pixmap pxm_rot = null;
	Rect rect1 = new Rect(85, 80, 272, 376);
	Rect rect2 = new Rect(49, 45, 414, 309);

	final static int MAX_COUNT = 10;
	int prev_drop = 0;
	int prev_splash = 0;
	long prev_splash_time = 0;
	final long prev_splash_time_limit = 500;
	/**
	 * Squared pixel distance pointer 0 moved during the last tick, tracked only while audio_enable
	 * is set.
	 */
	long touch_motion_length = 0;
	int touch_start_x = 0;
	int touch_start_y = 0;
	long second = 0;
	/**
	 * Per fly: flyPos.z accumulates the rotation angle in degrees, flyAcc acts as the velocity
	 * added to the position each frame, flySpeed is a constant drift added to flyAcc, and rotate
	 * is the degrees added each frame.
	 */
	Vector3[] flyPos = new Vector3[MAX_COUNT];
	Vector3[] flyAcc = new Vector3[MAX_COUNT];
	Vector3[] flySpeed = new Vector3[MAX_COUNT];
	float[] size = new float[MAX_COUNT];
	float[] rotate = new float[MAX_COUNT];

	int prev_width = 0;
	int prev_height = 0;

	Random r = new Random();
	long lastTick = TimeUtils.nanoTime();
	int rot = 0;
	
	/**
	 * Needs the Vector3 objects from create. Each fly gets x and y in 0..99, x drift
	 * 0.0002..0.0004, y drift 0.0001..0.00022, size 1.0..1.95 and rotation 0.2..1.1 degrees per
	 * frame.
	 */
	private void generate()
	{
		for(int i=0;i<MAX_COUNT;i++)
		{
			flyPos[i].x = Math.abs(r.nextInt())%WIDTH;
			flyPos[i].y = Math.abs(r.nextInt())%HEIGHT;
			flySpeed[i].x = 0.0002f + 0.00005f*(Math.abs(r.nextInt())%5);
			flySpeed[i].y = 0.0001f + 0.00003f*(Math.abs(r.nextInt())%5);
			size[i] = 1.0f + 0.05f*(Math.abs(r.nextInt())%20);
			rotate[i] = 0.2f + 0.1f*(Math.abs(r.nextInt())%10);
		}
	}

	@Override
	public void resize(int width, int height)
	{
		// The flies are only reshuffled when the surface size really changes.
		if(width!=prev_width || height!=prev_height)
		{
			prev_width = width;
			prev_height = height;
			generate();
		}
	}

	@SuppressLint({ "DefaultLocale", "NewApi" })
	@Override
	public void create() {
		for(int i=0;i<MAX_COUNT;i++)
		{
			flyPos[i] = new Vector3();
			flyAcc[i] = new Vector3();
			flySpeed[i] = new Vector3();
		}
		generate();
		
		Gdx.gl.glEnable(GL10.GL_ALPHA_TEST);
		
		prev_width = Gdx.graphics.getWidth();
		prev_height = Gdx.graphics.getHeight();
		// Both viewport sides take the screen width. Looking down −z from 50 units with a 90°
		// field of view, the visible half-height is 50·tan 45° = 50, so the 0..100 grid fills the
		// view vertically.
		camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getWidth());
		camera.position.set(50, 50, 50);
		camera.near = 0.1f;
		camera.far = 1000;

		// One height per vertex; the border points are never driven by neighbours, only damped.
		last = new float[WIDTH+1][HEIGHT+1];
		curr = new float[WIDTH+1][HEIGHT+1];
		intp = new float[WIDTH+1][HEIGHT+1];
		lastFly = new float[MAX_COUNT][FLY_WIDTH+1][FLY_HEIGHT+1];
		currFly = new float[MAX_COUNT][FLY_WIDTH+1][FLY_HEIGHT+1];
		intpFly = new float[MAX_COUNT][FLY_WIDTH+1][FLY_HEIGHT+1];
		// Five floats per vertex: x, y, z, then u, v.
		vertices = new float[(WIDTH+1)*(HEIGHT+1)*5];
		fly_vertices = new float[(FLY_WIDTH+1)*(FLY_HEIGHT+1)*5];
		// 10201 vertices fit in short indices, and 100·100 cells · 2 triangles · 3 give 60000
		// indices.
		mesh = new Mesh(false, (WIDTH+1)*(HEIGHT+1), WIDTH*HEIGHT*2*3, 
				new VertexAttribute(Usage.Position, 3, "a_Position"), 
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords")
		);
		// Rotations 0 and 180 count as landscape and 90 and 270 as portrait; render later corrects
		// this from the real width and height.
		switch(LiveWallpaperTemplate.display.getRotation()){
		case Surface.ROTATION_0:
			portrait = false;
			break;
		case Surface.ROTATION_90:
			portrait = true;
			break;
		case Surface.ROTATION_180:
			portrait = false;
			break;
		case Surface.ROTATION_270:
			portrait = true;
			break;
		}
		
		composeTexture();

		flyMesh = new Mesh(false, (FLY_WIDTH+1)*(FLY_HEIGHT+1), FLY_WIDTH*FLY_HEIGHT*2*3, 
				new VertexAttribute(Usage.Position, 3, "a_Position"), 
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords")
		);
		// Both meshes must exist before their indices are set.
		createIndices();
		updateVertices(curr, 0);
		// Only the first call builds the fly mesh, because updatedFly is then set.
		for(int i=0;i<WaterRipples.fly_count;i++)
		{
			updateVertices(intpFly[i], 4);
		}
		initialized = true;

		batch = new SpriteBatch();
	}

	/**
	 * Each cell becomes two triangles from its top-left vertex vidx; for cell x = 0, y = 1, vidx =
	 * 101 and the triangles are (101, 102, 202) and (102, 203, 202).
	 */
	private void createIndices() {
		short[] indices = new short[WIDTH*HEIGHT*2*3];
		int idx = 0;
		for(int y = 0; y < HEIGHT; y++) {
			short vidx = (short)(y*(WIDTH+1));
			for(int x = 0; x < WIDTH; x++) {
				indices[idx++] = vidx;
				indices[idx++] = (short)(vidx+1);
				indices[idx++] = (short)(vidx+(WIDTH+1));
	
				indices[idx++] = (short)(vidx+1);
				indices[idx++] = (short)(vidx+1+(WIDTH+1));
				indices[idx++] = (short)(vidx+(WIDTH+1));
	
				vidx++;
			}
		}
		mesh.setIndices(indices);
		indices = new short[FLY_WIDTH*FLY_HEIGHT*2*3];
		idx = 0;
		for(int y = 0; y < FLY_HEIGHT; y++) {
			short vidx = (short)(y*(FLY_WIDTH+1));
			for(int x = 0; x < FLY_WIDTH; x++) {
				indices[idx++] = vidx;
				indices[idx++] = (short)(vidx+1);
				indices[idx++] = (short)(vidx+(FLY_WIDTH+1));
	
				indices[idx++] = (short)(vidx+1);
				indices[idx++] = (short)(vidx+1+(FLY_WIDTH+1));
				indices[idx++] = (short)(vidx+(FLY_WIDTH+1));
	
				vidx++;
			}
		}
		flyMesh.setIndices(indices);
	}
	
	boolean updated_back = false;
	
	/**
	 * The texture offset is the central difference of the neighbouring heights, and edge vertices
	 * get none. For example, at x = 10 with a height of 2 on the left and −1 on the right, ux = 3
	 * and u = 13/100 = 0.13 instead of 0.10. The parameter curr hides the field of the same name.
	 */
	private void updateVertices(float[][] curr, int face_no) {
		int idx = 0;
		float ux = 0;
		float vy = 0;
		switch(face_no)
		{
		case 0:
			for(int y = 0; y <= HEIGHT; y++) {			
				for(int x = 0; x <= WIDTH; x++) {							
					ux = 0;
					vy = 0;
					if(x > 0 && x < WIDTH && y > 0 && y < HEIGHT){
						ux = (curr[x-1][y] - curr[x+1][y]);
						vy = (curr[x][y-1] - curr[x][y+1]);
					}					
					vertices[idx++] = x;
					vertices[idx++] = y;
					vertices[idx++] = 0;
					vertices[idx++] = (x + ux) * INV_WIDTH;
					vertices[idx++] = (y + vy) * INV_HEIGHT;
				}
			}
			mesh.setVertices(vertices);
			updated_back = true;
			break;
		case 4:
			// the fly mesh is only built once
			if(!updatedFly)
			{
				for(int y = 0; y <= FLY_HEIGHT; y++) {			
					for(int x = 0; x <= FLY_WIDTH; x++) {							
						ux = 0;
						vy = 0;
						if(x > 0 && x < FLY_WIDTH && y > 0 && y < FLY_HEIGHT){
							ux = (curr[x-1][y] - curr[x+1][y]);
							vy = (curr[x][y-1] - curr[x][y+1]);
						}					
						// FLY_WIDTH/2 is integer division, giving 8, so x runs from −8 to 9 around
						// the origin that the translate and rotate in render use.
						fly_vertices[idx++] = x-FLY_WIDTH/2;
						fly_vertices[idx++] = y-FLY_HEIGHT/2;
						fly_vertices[idx++] = 0;
						// INV_WIDTH·WIDTH is 1, so u is (x+ux)/17 and spans 0..1 across the fly.
						fly_vertices[idx++] = (x + ux) * INV_WIDTH * WIDTH / FLY_WIDTH;
						fly_vertices[idx++] = (y + vy) * INV_HEIGHT * HEIGHT / FLY_HEIGHT;
					}
				}
				flyMesh.setVertices(fly_vertices);
				updatedFly = true;
			}
			break;
		}
	}

	/**
	 * Two-buffer wave step: before being overwritten, curr holds the heights from two steps back,
	 * and the new height is the average of last's four neighbours minus that older value. render
	 * must swap the buffers afterwards.
	 */
	private void updateWater() {
		for(int y = 0; y < HEIGHT+1; y++) {			
			for(int x = 0; x < WIDTH+1; x++) {		
				if(x > 0 && x < WIDTH && y > 0 && y < HEIGHT)
					curr[x][y] = (last[x-1][y] + last[x+1][y] + last[x][y+1] + last[x][y-1])/4.0f - curr[x][y];
				curr[x][y] *= DAMPING;		
			}
		}		
		for(int i=0;i<fly_count;i++)
		{
			for(int y = 0; y < FLY_HEIGHT+1; y++) {			
				for(int x = 0; x < FLY_WIDTH+1; x++) {		
					if(x > 0 && x < FLY_WIDTH && y > 0 && y < FLY_HEIGHT)
						currFly[i][x][y] = (lastFly[i][x-1][y] + lastFly[i][x+1][y] + lastFly[i][x][y+1] + lastFly[i][x][y-1])/4.0f - currFly[i][x][y];
					currFly[i][x][y] *= DAMPING;		
				}
			}		
		}
	}

	/**
	 * intp = alpha·last + (1−alpha)·curr; for alpha 0.25 it takes a quarter of last, which holds
	 * the newest step after render's swap. The last row and column of intp are not written and
	 * stay 0.
	 */
	private void interpolateWater(float alpha) {
		for(int y = 0; y < HEIGHT; y++) {			
			for(int x = 0; x < WIDTH; x++) {		
				intp[x][y] = last[x][y] * alpha + (1-alpha) * curr[x][y];
			}
		}	
		for(int i=0;i<fly_count;i++)
		{	
			for(int y = 0; y < FLY_HEIGHT; y++) {			
				for(int x = 0; x < FLY_WIDTH; x++) {		
					intpFly[i][x][y] = lastFly[i][x][y] * alpha + (1-alpha) * currFly[i][x][y];
				}
			}	
		}
	}


	/**
	 * Every active fly is pushed by 0.5/(1 + dx), clamped to ±0.05; a fly at x 40 with a touch at
	 * x 30 gets dx = 16 and +0.03125. The water near the touch is then lowered with a cosine
	 * falloff, from −10 at the centre to 0 at distance rad, and clamped to ±10.
	 */
	private void touchWater(Vector3 point, int rad)
	{
		for(int i=0;i<WaterRipples.fly_count;i++)
		{
			flyAcc[i].z = (float) Math.random()*0.5f;
			flyAcc[i].x += 0.5f/(1.0f + (flyPos[i].x+5-point.x));
			flyAcc[i].y += 0.5f/(1.0f + (flyPos[i].y+2-point.y));
			if(flyAcc[i].x>0.05) flyAcc[i].x = 0.05f;
			if(flyAcc[i].y>0.05) flyAcc[i].y = 0.05f;
			if(flyAcc[i].x<-0.05) flyAcc[i].x = -0.05f;
			if(flyAcc[i].y<-0.05) flyAcc[i].y = -0.05f;
		}
		
		// The upper bounds are exclusive; with rad 6 a touch at (50, 50) edits x and y 44..55.
		for(int y = Math.max(0, (int)point.y-rad), maxy = Math.min(HEIGHT, (int)point.y+rad); y < maxy; y++) {			
			for(int x = Math.max(0, (int)point.x-rad), maxx = Math.min(WIDTH, (int)point.x+rad); x < maxx; x++) {	

				float val = curr[x][y] + DISPLACEMENT * 
				Math.max(0, (float)Math.cos(Math.PI/2 * Math.sqrt(point.dst2(x, y, 0))/rad)); //TODO: get rid of square root
				if(val < DISPLACEMENT){
					val = DISPLACEMENT;
				}else if(val > -DISPLACEMENT){
					val = -DISPLACEMENT;
				}
				curr[x][y] = val;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void render() {
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		camera.update();

		Gdx.gl10.glMatrixMode(GL10.GL_PROJECTION);
		Gdx.gl10.glLoadMatrixf(camera.combined.val, 0);

		Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
		Gdx.gl10.glLoadIdentity();
		
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		Gdx.gl10.glAlphaFunc(GL10.GL_GREATER, 0.3f);

		accum += Gdx.graphics.getDeltaTime();

		while(accum > TICK) {
			// water should be in its last position at the end			
			for(int i = 0; i < 5; i++) { //TODO: figure out loop or one event
				if(Gdx.input.isTouched(i)) {		
					int tx = Gdx.input.getX(i);					
					int ty = Gdx.input.getY(i);
					Ray ray = camera.getPickRay(tx, ty);
					Intersector.intersectRayPlane(ray, plane, point);					
					touchWater(point, RADIUS * ripple_size);
				}
			}
			if (Gdx.input.isTouched() && audio_enable) {
				// (0, 0) marks that no drag is being tracked yet, and the else branch resets to it
				// when the touch ends.
				if(touch_start_x==0 && touch_start_y==0)
				{
					touch_start_x = Gdx.input.getX(0);
					touch_start_y = Gdx.input.getY(0);
				}
				else{
					touch_motion_length = (Gdx.input.getX(0)-touch_start_x)*(Gdx.input.getX(0)-touch_start_x);
					touch_motion_length+= (Gdx.input.getY(0)-touch_start_y)*(Gdx.input.getY(0)-touch_start_y);
					
					touch_start_x = Gdx.input.getX(0);
					touch_start_y = Gdx.input.getY(0);
				}
			}
			else
			{
				touch_start_x = 0;
				touch_start_y = 0;
			}
			if(acc_enable){
				accel = (Gdx.input.getAccelerometerX() - accel_x) * (Gdx.input.getAccelerometerX() - accel_x) + (Gdx.input.getAccelerometerY() - accel_y) *(Gdx.input.getAccelerometerY() - accel_y) + (Gdx.input.getAccelerometerZ() - accel_z)* (Gdx.input.getAccelerometerZ() - accel_z);
				accel_x = Gdx.input.getAccelerometerX();
				accel_y = Gdx.input.getAccelerometerY();
				accel_z = Gdx.input.getAccelerometerZ();
				Ray ray = null;
				// The loop runs ceil(accel)−1 times; accel 3.5 gives 3 random drops, each of
				// radius (10−3)·6/3 = 14 when ripple_size is 6.
				for(int rr =1;rr<accel;rr++){
					ray = camera.getPickRay((int)(Math.random()*Gdx.graphics.getWidth()), (int)(Math.random()*Gdx.graphics.getHeight()));
					Intersector.intersectRayPlane(ray, plane, point);	
					touchWater(point, RADIUS * (10-(int) accel)*ripple_size/3);
				}
			}
			updateWater();			
			// After the swap, last holds the freshest step and curr becomes the older buffer that
			// the next step overwrites.
			float[][] tmp = curr;
			curr = last;
			last = tmp;
			for(int i=0;i<WaterRipples.fly_count;i++)
			{
				float[][] tmp_f = currFly[i];
				currFly[i] = lastFly[i];
				lastFly[i] = tmp_f;
			}
			
			accum -= TICK;
		}

		float alpha = accum / TICK;
		interpolateWater(alpha);
		updateVertices(intp, 0);

		Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
		// The orientation is taken from the real surface size, and the background is reloaded only
		// when it flips.
		if(Gdx.graphics.getWidth()>Gdx.graphics.getHeight())
		{
			if(portrait)
			{
				portrait = false;
				composeTexture();
			}
		}
		else
		{
			if(!portrait)
			{
				portrait = true;
				composeTexture();
			}
		}
		if(texture_update)
			composeTexture();
		// Fallback for when no texture exists but kept data does.
		if(texture==null && backupdata!=null)
		{
			texture = new Texture(backupdata);
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
		texture.bind();
		mesh.render(GL10.GL_TRIANGLES);
		
		if(WaterRipples.fly_enable)
		{
			for(int i=0;i<WaterRipples.fly_count;i++)
			{						
				// Fly motion advances once per frame rather than once per TICK.
				flyPos[i].z += rotate[i];
				flyPos[i].x += flyAcc[i].x;
				flyPos[i].y += flyAcc[i].y;
				flyAcc[i].x *= 0.99f;
				flyAcc[i].y *= 0.99f;
				flyAcc[i].z *= 0.99f;
				flyAcc[i].x += flySpeed[i].x;
				flyAcc[i].y += flySpeed[i].y;
				// Respawns a fly that has passed the right edge, the top or the bottom, at x
				// −19.8..0 and y 10..89.2.
				if(flyPos[i].x - size[i] > WIDTH || flyPos[i].y -size[i] > HEIGHT || flyPos[i].y +size[i] < 0)
				{
					flyPos[i].x = -Math.abs(r.nextInt())%WIDTH *0.2f;
					flyPos[i].y = (HEIGHT*0.1f + Math.abs(r.nextInt())%HEIGHT * 0.8f);
					flySpeed[i].x = 0.0002f + 0.00005f*(Math.abs(r.nextInt())%5);
					flySpeed[i].y = 0.0001f + 0.00003f*(Math.abs(r.nextInt())%5);
					size[i] = 1.0f + 0.05f*(Math.abs(r.nextInt())%20);
					rotate[i] = 0.2f + 0.1f*(Math.abs(r.nextInt())%10);
				}
				updateVertices(intpFly[i], 4);
				// The modelview is reset for each fly before it is placed, scaled and turned.
				Gdx.gl10.glLoadIdentity();
				Gdx.gl10.glTranslatef(flyPos[i].x, flyPos[i].y, 0);
				// One axis is scaled by the screen's aspect ratio; a 1920×1080 landscape screen
				// multiplies y by about 1.78.
				if(Gdx.graphics.getWidth()>Gdx.graphics.getHeight())
					Gdx.gl10.glScalef(size[i], size[i]*Gdx.graphics.getWidth()/Gdx.graphics.getHeight(), 1);
				else
					Gdx.gl10.glScalef(size[i]*Gdx.graphics.getHeight()/Gdx.graphics.getWidth(), size[i], 1);
				Gdx.gl10.glRotatef(flyPos[i].z, 0, 0, 1);
				flyTexture.bind();
				flyMesh.render(GL10.GL_TRIANGLES);
			}						
		}
		
		batch.begin();
		batch.end();
	}

	
	//Handling of touch is in render function to have quicker response
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}
	@Override
	public boolean keyUp(int keycode) {
		return false;
	}
	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}
	@Override
	public boolean needsGL20() {
		return false;
	}
	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}
	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Encodes to PNG in memory and decodes that as a Pixmap; PNG is lossless, so the quality
	 * argument has no effect. Returns null when compress fails.
	 */
	public static Pixmap bitmapToPixmap(Bitmap bitmap) { 
	    Pixmap pixmap = null; 
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
	    if (bitmap.compress(CompressFormat.PNG, 0, outStream)) { 
	        byte[] img = outStream.toByteArray(); 
	        pixmap = new Pixmap(img, 0, img.length); 
	    } 
	    return pixmap;
	} 

	/**
	 * Only raises the flag; the reload happens in the next render.
	 */
	public void updateTexture(){
		texture_update = true;
	}
	
	/**
	 * The new texture is loaded before the old one is disposed. If loading throws, texture keeps
	 * its previous value and texture_update stays raised, so render retries on every frame.
	 */
	private void composeTexture(){
		try {
			if(portrait)
				background_path = "p.jpg";
			else 
				background_path = "l.jpg";
			Texture previous = texture;
			texture = new Texture(Gdx.files.internal(background_path));
			if(previous!=null)
				previous.dispose();
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			// disposePixmap() only answers whether a prepared pixmap is to be disposed, and releases
			// nothing. The new texture's data is kept for the fallback in render.
			if(backupdata!=null)
				backupdata.disposePixmap();
			backupdata = texture.getTextureData();
			texture_update = false;
			// The fly texture is loaded once and kept across background changes.
			if(flyTexture==null){
				flyTexture = new Texture(Gdx.files.internal("dollar.png"));
				flyTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pause() {
	}
}
