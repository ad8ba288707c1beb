/*
 * Works out the folders for avatars, temp files, logs, IM media, custom resources and per-user
 * files, and builds, finds and deletes files in them. Storage is external when it is mounted and
 * its root folder can be created; otherwise it is the app's internal files directory. InitBasePath
 * must run first: it sets AppRunPath and calls InitCheckSdCardDir, which fills the static path
 * fields that every path builder reads. Lookups try the active storage and, for avatars and user
 * files, the other storage too. Deletes remove names from both storages.
 */
package com.obdario.control.tools;

import android.os.Environment;

import com.obdario.control.init.AppSetting;
import com.obdario.control.util.StringUtil;

import java.util.UUID;

public class MediaManager extends MediaManagerBase {
	// ------------------------------- Private ---------------------------------
	protected static String AppRunPath; // 应用内部文件路径
	private static String UserInfoPath; // 用户头像路径
	private static String SystemTemp; // 临时文件保存路径
	private static String SystemLog; // 系统日志文件路径
	private static String SystemFilePath; // 系统文件路径
	private static String SdCardPath; // SD卡数据保存路径
	private static String ImMessagePath; // 即时通讯消息介质路径
	/**
	 * True only when external storage is mounted and its root folder resolved to a non-empty path
	 * during the last InitCheckSdCardDir run.
	 */
	private static boolean ThisDataStorseIsSd;
	private static String CustomizePath; // 即时通讯软件自定义资源路径
	private static String UserFile;

	public static enum MediaModel {
		/** apk内部的Assets文件夹根目录 */
		AppAssetFile,
		/** 用户头像介质路径 */
		UserHead,
		/** 系统临时文件根目录，该目录下的文件不保证能存在一直存在，目录位于SdCard/temp目录 */
		Temp,
		/** 系统的日志文件保存路径，位于SdCard/log目录 */
		AppLog,
		/** 软件自定义资源路径 位于SdCard/Customize目录 */
		Customize,
		/** sdcard存储时的文件夹根目录 */
		SdCard,
		/** 即时通讯消息介质路径 位于SdCard/ImMessage目录 */
		ImMessage,
		/** 根据用户而绑定的文件目录 */
		UserFile,
		;
	}

	// ---------------------------- Public Static Method -----------------------
	public static String getFileName(String FileFullPath) {
		// Returns the text after the last "/". "/a/b/c.jpg" gives "c.jpg", while a bare "c.jpg"
		// with no slash, or a path ending in "/", gives "".
		String SplitString = "/";
		if (StringUtil.StringEmpty(FileFullPath)) {
			return "";
		}
		int SplitIndex = FileFullPath.lastIndexOf(SplitString);
		if (SplitIndex > -1) {
			return FileFullPath.substring(SplitIndex + 1);
		} else {
			return "";
		}
	}

	/**
	 * Removes everything from the last dot on, so "c.tar.gz" gives "c.tar" and ".hidden" gives "".
	 * Because it goes through getFileName, a name without a slash gives "".
	 */
	public static String getFileNameNotExt(String FileFullPath) {
		String FileName = getFileName(FileFullPath);
		if (StringUtil.StringEmpty(FileName)) {
			return FileName;
		} else {
			int SplitIndex = FileName.lastIndexOf(".");
			if (SplitIndex > -1) {
				return FileName.substring(0, SplitIndex);
			} else {
				return FileName;
			}
		}
	}

	/**
	 * APK启动初始化路径，用于创建相关的介质路径目录
	 * 
	 * @return 始终返回true
	 */
	public static boolean InitBasePath() {

		// Needs the application context already set in AppSetting; the internal fallback folders
		// are built from this value.
		AppRunPath = AppSetting.ThisApplication.getFilesDir().toString() + "/";
		AppLogs.PrintLog("InitBasePath", "==AppRunPath==" + AppRunPath);
		// With an empty asset root, AppAssetFile paths are just the bare file name.
		SystemFilePath = "";
		InitCheckSdCardDir(true);
		// Clears the temp folder that InitCheckSdCardDir has just chosen, so this must come after
		// that call.
		DelAllFile(SystemTemp, false);
		return true;
	}

	/**
	 * 当前数据存储是否使用的SDcard
	 * 
	 * @return
	 */
	public static boolean CheckSdCardExists() {
		return ThisDataStorseIsSd;
	}

	public static void SdCardStatus(boolean Status) {
		// Rebuilds the paths only when the reported state differs from the storage currently in
		// use; the rebuild checks the mount state again rather than trusting Status.
		if (CheckSdCardExists() != Status) {
			InitCheckSdCardDir(false);
		}
	}

	/**
	 * 检查SDcard卡是否处于挂载状态，注意：此方法执行时，将不会重新对软件 使用的存储路径进行重新设置
	 * 
	 * @return 返回当前的SDcard卡有没有被插入并挂载在手机中
	 */
	public static boolean CheckSdCardState() {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * 根据SDCard卡状态，重新初始化各介质的存储路径
	 * 
	 * @return 返回当前是否使用SdCard存储
	 */
	private static boolean InitCheckSdCardDir(boolean InitSd) {
		// The flag is reset, then set before the first GetModelFullDir(SdCard) call, because that
		// case returns "" while the flag is false.
		ThisDataStorseIsSd = false;
		if (CheckSdCardState()) {
			ThisDataStorseIsSd = true;
			// An empty SD root means its folder could not be created, so the flag drops back to
			// false and the internal branch below takes over.
			if (!StringUtil.StringEmpty(GetModelFullDir(MediaModel.SdCard, FileType.None))) {
				SystemTemp = GetModelFullDir(MediaModel.SdCard, FileType.None) + "temp/";
				CreatecCustomDir(SystemTemp);
				
				UserInfoPath = GetModelFullDir(MediaModel.SdCard, FileType.None) + "avatar/";
				CreatecCustomDir(UserInfoPath);
				
				ImMessagePath = GetModelFullDir(MediaModel.SdCard, FileType.None) + MediaModel.ImMessage.toString() + "/";
				// The per-FileType child folders are created only when the parent folder call
				// returns true.
				if (CreatecCustomDir(ImMessagePath)) {
					initChildTypeDir(ImMessagePath, false);
				}
				
				CustomizePath = GetModelFullDir(MediaModel.SdCard, FileType.None) + MediaModel.Customize.toString() + "/";
				if (CreatecCustomDir(CustomizePath)) {
					initChildTypeDir(CustomizePath, false);
				}
				
				UserFile = GetModelFullDir(MediaModel.SdCard, FileType.None) + MediaModel.UserFile.toString() + "/";
				CreatecCustomDir(UserFile);
				
				SystemLog = GetModelFullDir(MediaModel.SdCard, FileType.None) + "log/";
				CreatecCustomDir(SystemLog);
			} else {
				ThisDataStorseIsSd = false;
			}
		}
		// In the internal branch each folder is reassigned and created only when its path has
		// changed, so a repeated call with unchanged paths creates nothing.
		if (!ThisDataStorseIsSd) {
			GetModelFullDir(MediaModel.SdCard, FileType.None);
			
			String tempDirName = AppRunPath + "avatar/";
			if (!tempDirName.equals(UserInfoPath)) {
				UserInfoPath = tempDirName;
				CreatecCustomDir(UserInfoPath);
			}
			
			tempDirName = AppRunPath + "temp/";
			if (!tempDirName.equals(SystemTemp)) {
				SystemTemp = tempDirName;
				CreatecCustomDir(SystemTemp);
			}
			
			tempDirName = AppRunPath + MediaModel.ImMessage.toString() + "/";
			if (!tempDirName.equals(ImMessagePath)) {
				ImMessagePath = tempDirName;
				if (CreatecCustomDir(ImMessagePath)) {
					initChildTypeDir(ImMessagePath, false);
				}
			}
			tempDirName = AppRunPath + MediaModel.Customize.toString() + "/";
			if (!tempDirName.equals(CustomizePath)) {
				CustomizePath = tempDirName;
				if (CreatecCustomDir(CustomizePath)) {
					initChildTypeDir(CustomizePath, false);
				}
			}
			tempDirName = AppRunPath + MediaModel.UserFile.toString() + "/";
			if (!tempDirName.equals(UserFile)) {
				UserFile = tempDirName;
				CreatecCustomDir(UserFile);
			}
			tempDirName = AppRunPath + "log/";
			if (!tempDirName.equals(SystemLog)) {
				SystemLog = tempDirName;
				CreatecCustomDir(SystemLog);
			}
		}
		return CheckSdCardExists();
	}

	static void initChildTypeDir(String RootPath, boolean isUserFile) {
		// Creates one child folder named after each FileType constant, "None/" and "jpg/"
		// included, for example ImMessage/Image/ and ImMessage/Sound/.
		for (FileType item : FileType.values()) {
			MediaManagerBase.CreatecCustomDir(RootPath + item.toString() + "/");
		}
	}

	/**
	 * 获取一个文件路径介质中的文件绝对路径，将根据不同的文件类型所在的不同路径，返回文件实际所在路径的绝对路径
	 * 
	 * @param model
	 *            文件所在的存储介质模式枚举
	 * @param FileName
	 *            文件保存的文件名称
	 * @return 返回文件的绝对路径
	 */
	public static String GetFileFullPath(MediaModel model, String FileName, boolean CheckFileExists) {
		// Uses FileType.None, so the file is looked up directly in the model's folder with no type
		// subfolder.
		return GetFileFullPath(model, FileType.None, FileName, CheckFileExists);
	}

	/**
	 * 获取一个文件路径介质中的文件绝对路径，将根据不同的文件类型所在的不同路径，返回文件实际所在路径的绝对路径
	 * 
	 * @param model
	 *            文件所在的存储介质模式枚举
	 * @param FileName
	 *            文件保存的文件名称
	 * @return 返回文件的绝对路径
	 */
	public static String GetFileFullPath(MediaModel model, FileType fileType, String FileName, boolean CheckFileExists) {
		String FilePath = null;
		// A null or empty name gives null before any path is built.
		if (FileName == null || "".equals(FileName)) {
			return null;
		}
		switch (model) {
		case UserHead:
			FilePath = GetModelFullDir(model, fileType) + FileName;
			break;
		case Temp:
			FilePath = GetModelFullDir(model, fileType) + FileName;
			break;
		case Customize:
			FilePath = GetModelFullDir(model, fileType) + FileName;
			break;
		case ImMessage:
			FilePath = GetModelFullDir(model, fileType) + FileName;
			break;
		// Assets return here with no second-storage fallback; when the existence check fails the
		// result is null.
		case AppAssetFile:
			FilePath = GetModelFullDir(model, fileType) + FileName;
			if (CheckFileExists && !CheckFileExists(FilePath))
				FilePath = null;
			return FilePath;
		// AppLog, SdCard and UserFile are not handled here, so FilePath stays null and, without an
		// existence check, null is returned.
		default:
			break;
		}
		if (CheckFileExists && !CheckFileExists(FilePath)) {
			// The retry asks GetModelFullDir for the other storage, but only UserHead gives a
			// different folder there; for the other models the same path is checked a second time.
			FilePath = GetModelFullDir(model, fileType, true) + FileName;
			if (!CheckFileExists(FilePath)) {
				FilePath = null;
			}
		}
		return FilePath;
	}

	public static String GetModelFullDir(MediaModel model, FileType fileType) {
		return GetModelFullDir(model, fileType, false);
	}

	/**
	 * 获取一种存储介质的完整路径
	 * 
	 * @param model
	 *            存储介质类型枚举值
	 * @return 返回存储介质的路径
	 */
	static String GetModelFullDir(MediaModel model, FileType fileType, boolean MutuallyDir) {
		String Path = null;
		switch (model) {
		case AppAssetFile:
			Path = SystemFilePath;
			break;
		case UserHead:
			// With MutuallyDir set, this gives the avatar folder of the storage not in use. While
			// internal storage is active, the SdCard case returns "", so the result is the
			// relative "avatar/".
			Path = MutuallyDir ? CheckSdCardExists() ? AppRunPath + "avatar/" : (GetModelFullDir(MediaModel.SdCard, FileType.None) + "avatar/") : UserInfoPath;

			break;
		case Temp:
			// FileType.None adds no subfolder. Otherwise the type name is appended, so Temp with
			// Image gives SystemTemp + "Image/".
			Path = SystemTemp + (fileType.equals(FileType.None) ? "" : (fileType.toString() + "/"));
			break;
		case AppLog:
			Path = SystemLog + (fileType.equals(FileType.None) ? "" : (fileType.toString() + "/"));
			break;
		case Customize:
			Path = CustomizePath + (fileType.equals(FileType.None) ? "" : (fileType.toString() + "/"));
			break;
		case ImMessage:
			Path = ImMessagePath + (fileType.equals(FileType.None) ? "" : (fileType.toString() + "/"));
			break;
		case SdCard:
			if (CheckSdCardExists()) {
				// The SD root is resolved on first use and cached once its directory is created.
				if (SdCardPath == null || "".equals(SdCardPath)) {
					SdCardPath = Environment.getExternalStorageDirectory().toString() + "/liaoba/";
					// If the folder cannot be created, the cache is cleared so the next call tries
					// again, and "" is returned.
					if (!CreatecCustomDir(SdCardPath)) {
						SdCardPath = null;
						Path = "";
						break;
					}
				}
				Path = SdCardPath;
			} else {
				Path = "";
			}
			break;
		default:
			break;
		}
		return Path;
	}

	/**
	 * 生成一个新的File的完整路径
	 * 
	 * @param model
	 *            文件所在的存储介质枚举
	 * @return 返回生成的新的文件名称
	 */
	public static String CreateFileName(MediaModel model) {
		// Enum toString is the constant name, so Temp gives "Temp_" followed by a random UUID;
		// repeated calls do not collide in practice.
		return model.toString() + "_" + UUID.randomUUID().toString();
	}

	/**
	 * 生成一个新的文件路径，file的前缀将根据type的类型来表示，默认后缀为.Media
	 * 
	 * @param type
	 *            表示希望生成的文件所在的存储介质
	 * @param fileType
	 *            表示希望生成的文件类型
	 * @return 返回文件的完整路径
	 */
	public static String CreateMediaPath(MediaModel type, FileType fileType) {
		// The default extension is the FileType constant name, giving for example
		// "ImMessage_<uuid>.Media" inside the type subfolder.
		return CreateMediaPath(type, fileType, CreateFileName(type) + "." + FileType.Media.toString());
	}

	/**
	 * 创建文件的保存路径
	 * 
	 * @param model
	 * @param fileType
	 * @param FileName
	 * @return
	 */
	public static String CreateMediaPath(MediaModel model, FileType fileType, String FileName) {
		// Only builds the string; no folder is created and no file is checked.
		return GetModelFullDir(model, fileType) + FileName;
	}

	/**
	 * 生成一个新的临时文件路径，文件将存储在类变量所指定的临时文件目录中,后缀为.Media
	 * 
	 * @return 返回临时文件的完整路径
	 */
	public static String CreateTempMediaPath() {
		return CreateTempMediaPath(CreateFileName(MediaModel.Temp) + "." + FileType.Media.toString());
	}

	/**
	 * 生成一个新的临时文件路径，文件将存储在类变量所指定的临时文件目录中, 初始值为jpg结尾
	 * 
	 * @return 返回临时文件的完整路径
	 */
	public static String CreateJPGPath() {
		return CreateTempMediaPath(CreateFileName(MediaModel.Temp) + "." + FileType.jpg.toString());
	}

	public static String CreateTempMediaPath(String FileName) {
		return CreateMediaPath(MediaModel.Temp, FileType.None, FileName);
	}

	/**************** 头像相关处理函数 ****************/

	public static String CreateGroupHeadImagePath(long GroupId, String fileName) {
		// GroupId 42 with "x.png" gives the active avatar folder + "im_group42_x.png", the same
		// name that GroupHeaderSearch and GroupHeaderDelete build.
		return MediaManager.GetModelFullDir(MediaModel.UserHead, FileType.None) + "im_group" + GroupId + "_" + fileName;
	}

	/*
	 * 删除当前群头像
	 */
	public static void GroupHeaderDelete(long gid, String imgName) {
		// Deletes from the active avatar folder when external storage is in use, then always from
		// the internal one, so a copy in either place is removed.
		if (CheckSdCardExists()) {
			DeleteFile(GetFileFullPath(MediaModel.UserHead, "im_group" + gid + "_" + imgName, false));
		}
		DeleteFile(AppRunPath + "avatar/" + MediaManager.GetUserHeadSpliceName("im_group" + gid + "_" + imgName));
	}

	/**
	 * 查找一个群头像文件，并返回当前头像文件的绝对路径
	 * 
	 * @param GroupId
	 * @param imgName
	 * @return
	 */
	public static String GroupHeaderSearch(long GroupId, String imgName) {
		if (imgName == null || "".equals(imgName)) {
			return null;
		}
		// Searches the active avatar folder first and, through the GetFileFullPath fallback, the
		// other storage's folder.
		return GetFileFullPath(MediaModel.UserHead, "im_group" + GroupId + "_" + imgName, true);
	}

	public static String UserHeaderSearch(String HeadName, boolean bigHeadPath) {
		if (HeadName == null || "".equals(HeadName)) {
			return null;
		}
		// Large avatars are stored under the same name with a "b_" prefix.
		String bigHeaderFileName = bigHeadPath ? "b_" + HeadName : HeadName;
		return GetFileFullPath(MediaModel.UserHead, bigHeaderFileName, true);
	}

	/**
	 * 根据头像所在服务器上的文件名，生成本地将要保存的头像名称
	 * 
	 * @param ServerFileFullPath
	 * @return 本地头像名称，与传入的名称相同
	 */
	public static String GetUserHeadSpliceName(String ServerFileFullPath) {
		// Returns its input unchanged, so local avatar names match the names used on the server.
		return ServerFileFullPath;
	}

	public static String CreateUserHeadImagePath(String HeadName, boolean BigHeader) {
		// Uses the same "b_" prefix that UserHeaderSearch and UserHeaderDelete expect.
		return BigHeader ? GetModelFullDir(MediaModel.UserHead, FileType.None) + "b_" + HeadName : GetModelFullDir(MediaModel.UserHead, FileType.None) + HeadName;
	}

	/**
	 * 根据用户传递过来的头像文件名（不需要携带后缀或路径） 删除当前用户的头像文件
	 * 
	 * @param HeadName
	 */
	public static void UserHeaderDelete(String HeadName) {
		// Removes both the small and the "b_" large avatar from the external folder and from the
		// internal one.
		if (CheckSdCardExists()) {
			DeleteFile(GetFileFullPath(MediaModel.UserHead, HeadName, false));
			DeleteFile(GetFileFullPath(MediaModel.UserHead, "b_" + HeadName, false));
		}
		DeleteFile(AppRunPath + "avatar/" + MediaManager.GetUserHeadSpliceName(HeadName));
		DeleteFile(AppRunPath + "avatar/" + MediaManager.GetUserHeadSpliceName("b_" + HeadName));
	}

	/**
	 * 删除IM介质文件，此方法不仅删除介质库中的文件，也会将文件相应删除
	 * 
	 * @param fileType
	 * @param fileName
	 */
	public static void ImMessageMediaDelete(FileType fileType, String fileName) {
		// Four places are cleared: the type subfolder and the flat ImMessage root, each on
		// external and internal storage; the "b_" large copy is removed only for Image.
		if (CheckSdCardExists()) {
			DeleteFile(GetFileFullPath(MediaModel.ImMessage, fileType, fileName, false));
			if (fileType.equals(FileType.Image))
				DeleteFile(GetFileFullPath(MediaModel.ImMessage, fileType, "b_" + fileName, false));
		}

		DeleteFile(AppRunPath + MediaModel.ImMessage.toString() + "/" + fileType.toString() + "/" + fileName);
		if (fileType.equals(FileType.Image)) {
			DeleteFile(AppRunPath + MediaModel.ImMessage.toString() + "/" + fileType.toString() + "/" + "b_" + fileName);
		}

		if (CheckSdCardExists()) {
			DeleteFile(GetFileFullPath(MediaModel.ImMessage, fileName, false));
			if (fileType.equals(FileType.Image))
				DeleteFile(GetFileFullPath(MediaModel.ImMessage, "b_" + fileName, false));
		}
		DeleteFile(AppRunPath + MediaModel.ImMessage.toString() + "/" + fileName);
		if (fileType.equals(FileType.Image)) {
			DeleteFile(AppRunPath + MediaModel.ImMessage.toString() + "/" + "b_" + fileName);
		}
	}

	public static String ImMessageMediaSearch(String FileName, FileType type) {
		return ImMessageMediaSearch(FileName, type, false);
	}

	/**
	 * 查找当前文件在介质库中的文件路径，此文件包括图片啊、声音等
	 * 
	 * @param FileName
	 * @param type
	 * @param BigImage
	 * @return
	 */
	public static String ImMessageMediaSearch(String FileName, FileType type, boolean BigImage) {
		String LastPath;
		if (FileName != null && !"".equals(FileName)) {
			// GetFileFullPath retries the same ImMessage folder, so this looks only in the active
			// storage's type subfolder.
			LastPath = MediaManager.GetFileFullPath(MediaModel.ImMessage, type, (BigImage ? "b_" : "") + FileName, true);
			// Image and Sound files can also sit in the flat ImMessage root; "a.jpg" as a big
			// Image checks ImMessage/Image/b_a.jpg, then ImMessage/b_a.jpg.
			if (LastPath == null && (type.equals(FileType.Image) || type.equals(FileType.Sound))) {
				if (BigImage)
					LastPath = MediaManager.GetFileFullPath(MediaModel.ImMessage, "b_" + FileName, true);
				else
					LastPath = MediaManager.GetFileFullPath(MediaModel.ImMessage, FileName, true);
			}
		} else {
			LastPath = null;
		}
		return LastPath;
	}

	/**
	 * 生成一个媒体文件的完整路径，不同的文件类型所在的路径将不一样
	 * 
	 * @param type
	 *            文件类型（图片、音频、视频）等
	 * @param FileName
	 *            文件名
	 * @return 返回生成好的路径
	 */
	public static String CreateImMessageMediaPath(FileType type, String FileName) {
		return CreateImMessageMediaPath(type, FileName, false);
	}

	/**
	 * 生成一个媒体文件的完整路径，不同的文件类型所在的路径将不一样
	 * 
	 * @param type
	 *            文件类型（图片、音频、视频）等
	 * @param FileName
	 *            文件名
	 * @param BigImage
	 *            如果创建的是图片文件，则此参数代表着是否创建大图，则文件将
	 *            自动在文件名前添加b_关键字
	 * @return 返回生成好的路径
	 */
	public static String CreateImMessageMediaPath(FileType type, String FileName, boolean BigImage) {
		// No existence check and no folder creation; the type subfolder comes from
		// initChildTypeDir.
		return GetModelFullDir(MediaModel.ImMessage, type) + (BigImage ? "b_" : "") + FileName;
	}

	/**
	 * Constant names are used as subfolder names and, for Media and jpg, as file extensions, so
	 * renaming a constant moves files on disk.
	 */
	public static enum FileType {
		None, Image, Video, Sound, Media, SceneImage, CallNumFullImage, SoftFile, Text, jpg, Album,
	}

	/**
	 * 根据内部的用户名（简单保证各个用户的文件目录不一致）创建用户在SDCARD或内存中的文件存放目录
	 * 
	 * @param ailiaoName
	 * @return
	 */
	static boolean UserFileBindPathCreated(String ailiaoName) {
		// The folder is named by the name's hashCode, which can be negative (e.g. "-123/") and can
		// be shared by two names. A null name throws NullPointerException.
		return CreatecCustomDir(UserFile + ailiaoName.hashCode() + "/");
	}

	/**
	 * 获取当前用户的文件可存放路径目录
	 * 
	 * @param username
	 * @param fileType
	 * @return
	 */
	public static String getUserFileRoot(String username, FileType fileType) {
		String RootPath = UserFile + username.hashCode() + "/" + fileType.toString() + "/";
		// The type subfolder is created only when the user folder call returns true; the path is
		// returned whether or not either folder exists.
		if (UserFileBindPathCreated(username))
			CreatecCustomDir(RootPath);
		return RootPath;
	}

	/**
	 * 根据用户名来创建文件的路径
	 * 
	 * @param ailiaoName
	 *            当前文件所在的用户名
	 * @param fileType
	 * @param FileName
	 * @return
	 */
	public static String CreateUserFilePath(String ailiaoName, FileType fileType, String FileName) {
		return CreateUserFilePath(ailiaoName, fileType, FileName, false);
	}

	/**
	 * 根据用户名来创建文件的路径
	 * 
	 * @param ailiaoName
	 *            当前文件所在的用户名
	 * @param fileType
	 * @param FileName
	 * @return
	 */
	public static String CreateUserFilePath(String ailiaoName, FileType fileType, String FileName, boolean BitFile) {
		return getUserFileRoot(ailiaoName, fileType) + (BitFile ? "b_" : "") + FileName;
	}

	public static String UserFileSearch(String ailiaoName, FileType fileType, String FileName) {
		return UserFileSearch(ailiaoName, fileType, FileName, false);
	}

	/**
	 * 根据用户名和文件名，查找一个用户文件的路径，如果没有找到，则返回空
	 * 
	 * @param ailiaoName
	 *            当前需要查找的用户名
	 * @param FileName
	 *            当前文件的文件名
	 * @param BigImage
	 *            true为大图，否则为小图
	 * @return 返回数据中保存的文件路径，返回null，表示不存在
	 */
	public static String UserFileSearch(String ailiaoName, FileType fileType, String FileName, boolean BigImage) {
		String LastPath;
		// A null or empty file name or user name gives null without touching the disk.
		if (FileName != null && !"".equals(FileName) && ailiaoName != null && !"".equals(ailiaoName)) {
			// 取得当前用户绑定路径
			LastPath = CreateUserFilePath(ailiaoName, fileType, FileName, BigImage);
			// 根据用户搜索数据目录，查找用户文件
			if (CheckFileExists(LastPath))
				return LastPath;

			// 如果是SdCard模式，则再查找内部存储中的文件
			if (CheckSdCardExists()) {
				// Repeats the internal hashCode layout from getUserFileRoot, so the two must
				// change together.
				LastPath = AppRunPath + MediaModel.UserFile.toString() + "/" + ailiaoName.hashCode() + "/" + fileType.toString() + "/" + (BigImage ? "b_" : "") + FileName;
				if (CheckFileExists(LastPath))
					return LastPath;
			}
			return null;
		} else {
			return null;
		}
	}

	public static boolean UserFileDelete(String ailiaoName, FileType fileType, String FileName, boolean bigFileDelete) {
		String itemPath;
		// Returns false only for a null or empty name; otherwise returns true whatever the deletes
		// do.
		if (FileName != null && !"".equals(FileName) && ailiaoName != null && !"".equals(ailiaoName)) {
			itemPath = getUserFileRoot(ailiaoName, fileType);
			DeleteFile(itemPath + FileName);
			if (bigFileDelete)
				DeleteFile(itemPath + "b_" + FileName);
			// When external storage is active, the same file is also removed from the internal
			// user folder.
			if (CheckSdCardExists()) {
				itemPath = AppRunPath + MediaModel.UserFile.toString() + "/" + ailiaoName.hashCode() + "/" + fileType.toString() + "/";
				DeleteFile(itemPath + FileName);
				if (bigFileDelete)
					DeleteFile(itemPath + "b_" + FileName);
			}
		} else {
			return false;
		}
		return true;
	}

}
