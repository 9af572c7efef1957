package com.prinolor.queue;

import com.prinolor.common.ARAConst;
import com.prinolor.util.ResourceUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ArrayMap;

//************************************************************************
//읽어들인 Sound 객체를 경로별로 보관하고, 일정시간 사용되지 않은 Sound 객체는 dispose 하여 메모리에서 해제한다.
//************************************************************************
public class SoundManager {

	/*
	전역 접근용 static 인스턴스
	*/
	public static SoundManager instance = null;
	
	//경로별 사운드 timer 목록
	private ArrayMap<String, SoundTimer> mSounds = new ArrayMap<String, SoundTimer>();
	

	private long lasttime = 0;

	/*
	gdx.Sound 객체와 남은 유휴 시간을 묶어서 관리하는 내부 클래스이다.
	*/
	class SoundTimer {

		//사운드 객체
		public Sound sound = null;
		//남은 유휴 시간(초)
		public long life = 0;
		//생성함수(초기 유휴 시간 360초)
		public SoundTimer(Sound _sound) {
			sound = _sound;
			life = (60 * 6);
		}
		
		//사운드 객체를 해제한다.
		public void dispose() {
			if (sound != null) {
				sound.dispose();
			}
		}
	}

	//전역 접근용 변수(instance)에 자신 객체를 할당
	public SoundManager() {
		instance = this;
	}

	//전체 사운드 해제
	public void dispose() {
		//전체 사용 중인 Sound 객체를 dispose 처리
		for (int i = mSounds.size -1; i >= 0; i --) {
			//SoundTimer 객체 얻기
			SoundTimer t = mSounds.getValueAt(i);
			//생성한 Sound 객체 해제
			t.dispose();
			//사운드 리스트에서 삭제
			mSounds.removeIndex(i);
		}

	}
	
	//파일이 없으면 null 을 돌려준다.
	public Sound getSoundPhysics(String fullpath) {
		Sound retSound = null;
	
		FileHandle file = ResourceUtil.createFileHandle(fullpath);
		if (!file.exists()) {
			return null;
		}
		retSound = Gdx.audio.newSound(file);
		return retSound;

	}
	
	/*
	1초마다 각 사운드의 유휴 시간을 줄이고, 다 된 사운드는 해제한다.
	*/
	private void idle() {
		//원하는 주기(1초)를 얻기 위해 현재 시스템의 밀리 초를 얻고
		long cur = System.currentTimeMillis();
		//1초 보다 작으면 바로 무시
		if (cur - lasttime < 1000) return;
		//경과한 초를 구하고
		long elapsedSec = (cur - lasttime) / 1000;
		//사용된 밀리 초를 current 값으로 재등록
		lasttime = cur;
		//전체 매니저 객체 인덱스에 대해
		for (int i = mSounds.size -1; i >= 0; i --) {
			//시간 단위를 얻어서
			SoundTimer t = mSounds.getValueAt(i);
			//경과한 초를 빼주고
			t.life -= elapsedSec;
			//남은 시간이 0초 이하가 되면 해제
			if (t.life < 1) {
				//제거 후 해제 처리
				mSounds.removeIndex(i);
				t.dispose();
			}
		}
	

	}
	
	/*
	이미 읽어들인 사운드는 다시 재생하고, 없으면 렌더 쓰레드에서 파일을 읽어 등록한 뒤 재생한다.
	볼륨이 너무 작으면 재생하지 않고 false 를 돌려준다.
	*/
	public boolean playSound(final String fullpath, final float fVolume) {
		
		//01. 유휴 작업을 시행한다.
		idle();

		//02. 볼륨을 확인한다.
		
		if (fVolume < 0.05f) {
			return false;
		}

		//03. 사운드를 찾는다.
		//검색
		SoundTimer t = mSounds.get(fullpath);
		//검색된 객체가 있다면
		if (t != null) {

			//60초 유휴시간 부여
			t.life = ARAConst.lifeSound;

			if (t.sound != null) {
				//이전 사운드 멈추고
				t.sound.stop();
				//새로 소리를 플레이하고
				t.sound.play(fVolume);
			}
		} else {

			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {

					//load sound file & play
					try {
						//이미 등록된 사운드가 있으면 그것을 재생
						SoundTimer old = mSounds.get(fullpath);
						if (old != null) {
							if (old.sound != null) {
								old.sound.play(fVolume);
							}
							return;
						}
						// Load Audio file
						Sound sound = getSoundPhysics(fullpath);
						//타이머 생성
						SoundTimer t = new SoundTimer(sound);

						//mSounds.put()함수를 이용해서 기록
						mSounds.put(fullpath, t);
	
						if ( sound != null) {
							Thread.sleep(100);
							sound.play(fVolume);
						}
						

					} catch (InterruptedException e) {
						e.printStackTrace();
					}


				}
			});
		}
		return true;
	}
	
	public void playSoundCode(final String code, final float soundVolume) {
		  String soundfile = "";
		  if (code.equals("DDR")) {
			  soundfile = "sounds/magic001.wav";
		  }
		  if (code.equals("DDGHOST")) {
			  soundfile = "sounds/boat001.wav";
		  }
		  if (code.equals("DDCURSE")) {
			  soundfile = "sounds/damage001.wav";
		  }

		  if (!soundfile.isEmpty()) {
			  playSound(soundfile, soundVolume);
		  }
	  }

	public int getSize() {
		return mSounds.size;
	}


}
