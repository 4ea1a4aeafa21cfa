/*
 * Loads a font asset from a file handle. getDependencies declares that the asset needs no other
 * assets by returning null, and loadSync builds the result from the handle. A file whose extension
 * is "gen" is first resolved against its own path, while any other name, including one with no
 * dot, is passed on as given.
 */
package app.font;

import collections.DependencyList;
import app.collections.ViewFinder;

import files.FileHandle;

import loader.AssetLoader;

import session.ScanSession;

public final class FreeTypeFontLoader
  extends AssetLoader
{
  public FreeTypeFontLoader(ViewFinder paramViewFinder)
  {
    super(paramViewFinder);
  }
  
  @Override
  public final DependencyList getDependencies(String paramString, FileHandle paramFileHandle, ViewFinder paramViewFinder)
  {
    FreeTypeFontParameter parameter = (FreeTypeFontParameter)paramViewFinder;
    return null;
  }
  
  @Override
  public final Object loadSync(ScanSession paramScanSession, String paramString, FileHandle paramFileHandle, ViewFinder paramViewFinder)
  {
    FreeTypeFontParameter localFreeTypeFontParameter = (FreeTypeFontParameter)paramViewFinder;
    String name = paramFileHandle.file.getName();
    int dotIndex = name.lastIndexOf('.');
    // A name without a dot has no extension
    String extension;
    if (dotIndex == -1) {
      extension = "";
    } else {
      extension = name.substring(dotIndex + 1);
    }
    // The extension is the text after the last dot, so "font.tar.gen" counts as "gen", while
    // "font" yields the empty string and takes the plain path below.
    if (extension.equals("gen")) {
      return new com.badlogic.gdx.graphics.g2d.freetype.a_2(paramFileHandle.resolve(paramFileHandle.path()));
    }
    return new com.badlogic.gdx.graphics.g2d.freetype.a_2(paramFileHandle);
  }
  
  public static final class FreeTypeFontParameter
    extends ViewFinder
  {}
}
