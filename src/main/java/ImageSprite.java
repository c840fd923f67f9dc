import javax.microedition.lcdui.Image;

class ImageSprite
{
	Image image;
	
	ImageSprite()
	{
		this.image = Bytes.loadImage(SkinManager.getSelectedSkinData().note);
	}//end func
	
	void releaseImage()
	{
		this.image = null;
	}//end func
	
	void onHide()
	{
	}//end func
	
	void draw(int x, int y)
	{
		Bytes.graphics.drawImage(this.image, x, y, 0);
	}//end func
}//end class
