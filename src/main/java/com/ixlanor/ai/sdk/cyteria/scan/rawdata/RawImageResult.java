/*
 * Raw scan image: grid sizes, slice depth, power, a native result code and a ByteBuffer of 32-bit
 * pixel values. Tasks fill it through setters and must set native order and position 0 before
 * getAt is used.
 */
package com.ixlanor.ai.sdk.cyteria.scan.rawdata;

import java.nio.ByteBuffer;

public class RawImageResult {
    private int _resultCode;
    private int _sizeX;
    private int _sizeY;
    private int _sizeZ;
    private double _sliceDepth;
    private ByteBuffer _data;
    private double _power;

    /**
     * Only the upper bounds are checked before reading. The int view starts at the buffer's
     * current position and uses its byte order, so both depend on the task having reset them.
     * Example with sizeX 4: x 1, y 2 mirrors to x 2, giving int index 2 + 2*4 = 10, which is byte
     * offset 40.
     */
    public int getAt(int x, int y) {
        if (x >= getWidth() || y >= getHeight()) {
            throw new ArrayIndexOutOfBoundsException("x and y can't be larger than getWidth and getHeight x=" + x + ", y=" + y + ", sizeX=" + _sizeX + ", sizeY=" + _sizeY);
        }

        // mirror x horizontally
        x = (_sizeX - 1) - x;

        return _data.asIntBuffer().get(x + y * _sizeX);
    }

    public String toString() {
        return "SizeX: " + _sizeX + " SizeY: " + _sizeY + " SizeZ: " + _sizeZ +
                " SliceDepth: " + _sliceDepth + " Power: " + _power + " data length: " + ((_data != null) ? _data.remaining() : -1);
    }

    public ByteBuffer getData() {
        return _data;
    }

    public int getHeight() {
        return _sizeY;
    }

    public double getPower() {
        return _power;
    }

    public int getResultCode() {
        return _resultCode;
    }

    public int getSizeZ() {
        return _sizeZ;
    }

    public double getSliceDepth() {
        return _sliceDepth;
    }

    public int getWidth() {
        return _sizeX;
    }

    public void setData(ByteBuffer data) {
        this._data = data;
    }

    public void setPower(double _power) {
        this._power = _power;
    }

    public void setResultCode(int code) {
        this._resultCode = code;
    }

    public void setSizeX(int sizeX) {
        this._sizeX = sizeX;
    }

    public void setSizeY(int sizeY) {
        this._sizeY = sizeY;
    }

    public void setSizeZ(int sizeZ) {
        this._sizeZ = sizeZ;
    }

    public void setSliceDepth(double sliceDepth) {
        this._sliceDepth = sliceDepth;
    }
}
